/*
 * Holds one ingredient's name and quantity. An instance is built either from a JSON object or from
 * a Parcel, and it is written back to a Parcel so it can be passed between Android components.
 * CREATOR rebuilds instances through the protected Parcel constructor.
 */
package com.fenbeto.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenbeto.app.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recipe ingredient: its name and quantity.
 */
public class Ingredient implements Parcelable {

    private String name;
    private String quantity;

    /**
     * Throws when "name" or "quantity" is missing.
     */
    public Ingredient(JSONObject jsonObject) throws JSONException {
        this.name = jsonObject.getString(Constants.kRECIPE_INGREDIENTS_NAME);
        this.quantity = jsonObject.getString(Constants.kRECIPE_INGREDIENTS_QUANTITY);
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    @Override
    public int describeContents() {
        // Zero means no special contents such as file descriptors; only two strings are written.
        return 0;
    }

    /**
     * Writes name then quantity. The Parcel constructor reads them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(quantity);
    }

    public static final Parcelable.Creator<Ingredient> CREATOR = new Parcelable.Creator<Ingredient>() {
        @Override
        public Ingredient createFromParcel(Parcel in) {
            return new Ingredient(in);
        }

        @Override
        public Ingredient[] newArray(int size) {
            return new Ingredient[size];
        }
    };

    /**
     * Must read in the order writeToParcel writes. Swapping these two lines would silently put the
     * quantity into name and the name into quantity.
     */
    protected Ingredient(Parcel in) {
        name = in.readString();
        quantity = in.readString();
    }
}
