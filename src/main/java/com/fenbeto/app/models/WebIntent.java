/*
 * Turns the parameters of a shared link into an action type plus three related strings, read from
 * the list UUID, owner and PIN keys, and carries them between components as a Parcelable. Only the
 * "sharelist" action value is recognized. Parsing errors are printed, not thrown, so an instance
 * can come out partly filled.
 */
package com.fenbeto.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class WebIntent implements Parcelable {

    public static final Creator<WebIntent> CREATOR = new Creator<WebIntent>() {
        @Override
        public WebIntent createFromParcel(Parcel in) {
            return new WebIntent(in);
        }

        @Override
        public WebIntent[] newArray(int size) {
            return new WebIntent[size];
        }
    };
    public static final String WebTriggerIntentKey = "WebTriggerIntentKey";
    public static final String kSHARE_ACTION_KEY = "action";
    public static final String kSHARE_ACTION_SHARELIST_KEY = "sharelist";

    public ActionType getActionType() {
        return actionType;
    }

    private ActionType actionType;

    private String relatedObject;
    private String relatedOwner;
    private String relatedAdditionalInfo;

    public String getRelatedObject() {
        return relatedObject;
    }

    public String getRelatedOwner() {
        return relatedOwner;
    }

    public String getRelatedAdditionalInfo() {
        return relatedAdditionalInfo;
    }

    public WebIntent(JSONObject sharedURLParameters) {
        // Keys are read in order and the first missing one ends parsing: without the action key
        // every field stays null, and without only the PIN key the other three are set.
        try {
            // Any action value other than "sharelist" leaves actionType null.
            ActionType action = null;
            if (sharedURLParameters.getString(kSHARE_ACTION_KEY).equals(kSHARE_ACTION_SHARELIST_KEY))
                action = ActionType.ActionTypeShareList;

            this.actionType = action;
            this.relatedObject = sharedURLParameters.getString(ProductListModel.kPRODUCTLIST_UUID);
            this.relatedOwner = sharedURLParameters.getString(ProductListModel.kPRODUCTLIST_OWNER);
            this.relatedAdditionalInfo = sharedURLParameters.getString(ProductListModel.kPRODUCTLIST_PIN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value field is not what goes into the Parcel; writeToParcel stores the ordinal.
     */
    public enum ActionType {
        ActionTypeShareList(0);

        private int value;
        private ActionType(int value)
        {
            this.value = value;
        }

        public int getValue() { return value; }
    }

    @Override
    public String toString() {
        return super.toString() + ":{" +
                "actionType:" + actionType +
                ", relatedObject: " + relatedObject +
                ", relatedOwner: " + relatedOwner +
                ", relatedAdditionalInfo: " + relatedAdditionalInfo +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a null actionType; otherwise the ordinal is written, so reordering the enum
        // constants changes what parceled values mean.
        dest.writeInt(this.actionType == null ? -1 : this.actionType.ordinal());
        dest.writeString(this.relatedObject);
        dest.writeString(this.relatedOwner);
        dest.writeString(this.relatedAdditionalInfo);
    }

    protected WebIntent(Parcel in) {
        int tmpActionType = in.readInt();
        // Reverses the encoding: -1 gives null and 0 gives ActionTypeShareList.
        this.actionType = tmpActionType == -1 ? null : ActionType.values()[tmpActionType];
        this.relatedObject = in.readString();
        this.relatedOwner = in.readString();
        this.relatedAdditionalInfo = in.readString();
    }
}
