/*
 * Holds one recipe step's description text, read from a JSON object and passed between Android
 * components as a Parcelable. writeToParcel writes only that string, and the protected Parcel
 * constructor reads it back in the same order.
 */
package com.fenbeto.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenbeto.app.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipeInstruction implements Parcelable {

    private String desc;

    public RecipeInstruction(JSONObject jsonObject) throws JSONException {
        // Throws JSONException when the description key is missing, so no instance exists without
        // one.
        this.desc = jsonObject.getString(Constants.kRECIPE_INSTRUCTIONS_DESCRIPTION);
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(desc);
    }

    public static final Parcelable.Creator<RecipeInstruction> CREATOR = new Parcelable.Creator<RecipeInstruction>() {
        @Override
        public RecipeInstruction createFromParcel(Parcel in) {
            return new RecipeInstruction(in);
        }

        @Override
        public RecipeInstruction[] newArray(int size) {
            return new RecipeInstruction[size];
        }
    };

    protected RecipeInstruction(Parcel in) {
        desc = in.readString();
    }

}
