/*
 * Holds one product's nutrient levels, amounts and units. The constructor reads them from a
 * nutriments JSON object through the setters, keeping defaults for missing keys. toJsonString
 * writes them back under the same keys, so its output can be parsed again by the constructor.
 * colorForLevel turns a level code into a hex color string.
 */
package com.fenbeto.app.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NutrimentsModel {

    /**
     * Levels are plain ints, and nothing here limits a stored level to these four values; the
     * constructor and setters accept any int.
     */
    public final static int NutrientLevelUnknown = 0;	// unknown, no value
    public final static int NutrientLevelLow = 1;		// "green"
    public final static int NutrientLevelMedium = 2;	// "orange"
    public final static int NutrientLevelHigh = 3;		// "red"

    private final static String TAG = "NutrimentsModel";

    /**
     * The constructor reads these keys and toJsonString writes the same ones, so both directions
     * must keep matching.
     */
    private final static String kJSON_NUTRITION_DATA_PER = "nutrition_data_per";

    // Nutrition levels
    private final static String kJSON_FAT_LEVEL = "fat_level";
    private final static String kJSON_SATURATED_FAT_LEVEL = "saturated-fat_level";
    private final static String kJSON_SUGARS_LEVEL = "sugars_level";
    private final static String kJSON_SALT_LEVEL = "salt_level";

    // Nutrition values and units
    private final static String kJSON_FAT_VALUE = "fat_value";
    private final static String kJSON_FAT_UNIT = "fat_unit";
    private final static String kJSON_SATURATED_FAT_VALUE = "saturated-fat_value";
    private final static String kJSON_SATURATED_FAT_UNIT = "saturated-fat_unit";
    private final static String kJSON_SUGARS_VALUE = "sugars_value";
    private final static String kJSON_SUGARS_UNIT = "sugars_unit";
    private final static String kJSON_SALT_VALUE = "salt_value";
    private final static String kJSON_SALT_UNIT = "salt_unit";

    /**
     * Null until the JSON supplies nutrition_data_per or the setter is called.
     */
    private String nutritionDataPer;
    /**
     * Each level stays unknown (0) when its key is absent.
     */
    private int fatLevel = NutrientLevelUnknown;
    private int saturatedFatLevel = NutrientLevelUnknown;
    private int sugarsLevel = NutrientLevelUnknown;
    private int saltLevel = NutrientLevelUnknown;
    /**
     * -1 marks an amount that was never read; an amount from the JSON replaces it.
     */
    private float fatValue = -1;
    /**
     * Each unit stays null when its key is absent.
     */
    private String fatUnit;
    private float saturatedFatValue = -1;
    private String saturatedFatUnit;
    private float sugarsValue = -1;
    private String sugarsUnit;
    private float saltValue = -1;
    private String saltUnit;

    /**
     * The argument must be non-null: a null object fails at the first has call with
     * NullPointerException, which the JSONException catch does not cover. Fields are filled in a
     * fixed order, so a JSONException stops parsing midway, leaving earlier fields set and later
     * ones at their defaults.
     */
    public NutrimentsModel(JSONObject nutrimentsJSON) {
        Log.i(TAG, "Nutriments : " + nutrimentsJSON);

        try {
            // A present level must convert to an int. getInt accepts numbers and numeric strings,
            // so 2 or "2" both give level 2, and 2.7 is truncated to 2. A non-numeric value throws
            // and ends parsing.
            this.setFatLevel((nutrimentsJSON.has(NutrimentsModel.kJSON_FAT_LEVEL) ? nutrimentsJSON.getInt(NutrimentsModel.kJSON_FAT_LEVEL) : NutrientLevelUnknown));
            this.setSaturatedFatLevel((nutrimentsJSON.has(NutrimentsModel.kJSON_SATURATED_FAT_LEVEL) ? nutrimentsJSON.getInt(NutrimentsModel.kJSON_SATURATED_FAT_LEVEL) : NutrientLevelUnknown));
            this.setSugarsLevel((nutrimentsJSON.has(NutrimentsModel.kJSON_SUGARS_LEVEL) ? nutrimentsJSON.getInt(NutrimentsModel.kJSON_SUGARS_LEVEL) : NutrientLevelUnknown));
            this.setSaltLevel((nutrimentsJSON.has(NutrimentsModel.kJSON_SALT_LEVEL) ? nutrimentsJSON.getInt(NutrimentsModel.kJSON_SALT_LEVEL) : NutrientLevelUnknown));

            // Amounts are read as double and narrowed to float. {"fat_value": 3.5} gives 3.5,
            // while a missing key keeps -1.
            if (nutrimentsJSON.has(NutrimentsModel.kJSON_FAT_VALUE)) {
                this.setFatValue((float) nutrimentsJSON.getDouble(kJSON_FAT_VALUE));
            }

            if (nutrimentsJSON.has(NutrimentsModel.kJSON_SATURATED_FAT_VALUE)) {
                this.setSaturatedFatValue((float) nutrimentsJSON.getDouble(kJSON_SATURATED_FAT_VALUE));
            }

            if (nutrimentsJSON.has(NutrimentsModel.kJSON_SUGARS_VALUE)) {
                this.setSugarsValue((float) nutrimentsJSON.getDouble(kJSON_SUGARS_VALUE));
            }

            if (nutrimentsJSON.has(NutrimentsModel.kJSON_SALT_VALUE)) {
                this.setSaltValue((float) nutrimentsJSON.getDouble(kJSON_SALT_VALUE));
            }


            // A present but empty unit becomes "g", and a missing one stays null. For example, ""
            // gives "g", "mg" keeps "mg", and no fat_unit key leaves null.
            if (nutrimentsJSON.has(NutrimentsModel.kJSON_FAT_UNIT)) {
                if (nutrimentsJSON.getString(NutrimentsModel.kJSON_FAT_UNIT).equals("")) {
                    // default to grams when the unit is empty
                    this.setFatUnit("g");
                }
                else {
                    this.setFatUnit(nutrimentsJSON.getString(NutrimentsModel.kJSON_FAT_UNIT));
                }
            }

            // Saturated fat, then sugars and salt below, follow the same empty-to-"g",
            // missing-to-null rule as fat.
            if (nutrimentsJSON.has(NutrimentsModel.kJSON_SATURATED_FAT_UNIT)) {
                if (nutrimentsJSON.getString(NutrimentsModel.kJSON_SATURATED_FAT_UNIT).equals("")) {
                    // default to grams when the unit is empty
                    this.setSaturatedFatUnit("g");
                }
                else {
                    this.setSaturatedFatUnit(nutrimentsJSON.getString(NutrimentsModel.kJSON_SATURATED_FAT_UNIT));
                }
            }

            if (nutrimentsJSON.has(NutrimentsModel.kJSON_SUGARS_UNIT)) {
                if (nutrimentsJSON.getString(NutrimentsModel.kJSON_SUGARS_UNIT).equals("")) {
                    // default to grams when the unit is empty
                    this.setSugarsUnit("g");
                }
                else {
                    this.setSugarsUnit(nutrimentsJSON.getString(NutrimentsModel.kJSON_SUGARS_UNIT));
                }
            }

            if (nutrimentsJSON.has(NutrimentsModel.kJSON_SALT_UNIT)) {
                if (nutrimentsJSON.getString(NutrimentsModel.kJSON_SALT_UNIT).equals("")) {
                    // default to grams when the unit is empty
                    this.setSaltUnit("g");
                }
                else {
                    this.setSaltUnit(nutrimentsJSON.getString(NutrimentsModel.kJSON_SALT_UNIT));
                }
            }

            // Stored as given, with no default; when absent it stays null and toJsonString omits
            // it.
            if (nutrimentsJSON.has(kJSON_NUTRITION_DATA_PER)) {
                this.setNutritionDataPer(nutrimentsJSON.getString(NutrimentsModel.kJSON_NUTRITION_DATA_PER));
            }

        } catch (JSONException e) {
            // Errors are only printed, so the caller still gets the partly filled object and no
            // other signal.
            e.printStackTrace();
        }
    }


    /**
     * Builds a new JSONObject on each call. The four levels and four amounts are always written,
     * so defaults appear as 0 and -1, while units and nutrition_data_per are written only when
     * non-null. For example, a model built from {"salt_value": 1.2} outputs a salt_value of
     * 1.2000000476837158 (the float widened to double), fat_value -1, all levels 0 and no unit
     * keys.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(NutrimentsModel.kJSON_FAT_LEVEL, this.fatLevel);
            jsonObject.put(NutrimentsModel.kJSON_SATURATED_FAT_LEVEL, this.saturatedFatLevel);
            jsonObject.put(NutrimentsModel.kJSON_SUGARS_LEVEL, this.sugarsLevel);
            jsonObject.put(NutrimentsModel.kJSON_SALT_LEVEL, this.saltLevel);

            // put rejects NaN and infinite numbers with JSONException, which makes this method
            // return null.
            jsonObject.put(kJSON_FAT_VALUE, this.fatValue);
            jsonObject.put(kJSON_SATURATED_FAT_VALUE, this.saturatedFatValue);
            jsonObject.put(kJSON_SUGARS_VALUE, this.sugarsValue);
            jsonObject.put(kJSON_SALT_VALUE, this.saltValue);

            if (this.nutritionDataPer != null)
                jsonObject.put(kJSON_NUTRITION_DATA_PER, this.nutritionDataPer);
            if (this.fatUnit != null)
                jsonObject.put(kJSON_FAT_UNIT, this.fatUnit);
            if (this.saturatedFatUnit != null)
                jsonObject.put(kJSON_SATURATED_FAT_UNIT, this.saturatedFatUnit);
            if (this.sugarsUnit != null)
                jsonObject.put(kJSON_SUGARS_UNIT, this.sugarsUnit);
            if (this.saltUnit != null)
                jsonObject.put(kJSON_SALT_UNIT, this.saltUnit);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a JSONException, so callers must handle a null result.
        return null;
    }

    public String getNutritionDataPer() {
        return nutritionDataPer;
    }

    public void setNutritionDataPer(String nutritionDataPer) {
        this.nutritionDataPer = nutritionDataPer;
    }

    public int getFatLevel() {
        return fatLevel;
    }

    /**
     * Stored unchecked; colorForLevel treats any value outside 1 to 3 like unknown.
     */
    public void setFatLevel(int fatLevel) {
        this.fatLevel = fatLevel;
    }

    public int getSaturatedFatLevel() {
        return saturatedFatLevel;
    }

    public void setSaturatedFatLevel(int saturatedFatLevel) {
        this.saturatedFatLevel = saturatedFatLevel;
    }

    public int getSugarsLevel() {
        return sugarsLevel;
    }

    public void setSugarsLevel(int sugarsLevel) {
        this.sugarsLevel = sugarsLevel;
    }

    public int getSaltLevel() {
        return saltLevel;
    }

    public void setSaltLevel(int saltLevel) {
        this.saltLevel = saltLevel;
    }

    /**
     * Returns -1 when no amount was read or set.
     */
    public float getFatValue() {
        return fatValue;
    }

    public void setFatValue(float fatValue) {
        this.fatValue = fatValue;
    }

    public float getSaturatedFatValue() {
        return saturatedFatValue;
    }

    public void setSaturatedFatValue(float saturatedFatValue) {
        this.saturatedFatValue = saturatedFatValue;
    }

    public float getSugarsValue() {
        return sugarsValue;
    }

    public void setSugarsValue(float sugarsValue) {
        this.sugarsValue = sugarsValue;
    }

    public float getSaltValue() {
        return saltValue;
    }

    public void setSaltValue(float saltValue) {
        this.saltValue = saltValue;
    }

    /**
     * Null when no unit was read or set; "g" when the JSON gave an empty unit.
     */
    public String getFatUnit() {
        return fatUnit;
    }

    public void setFatUnit(String fatUnit) {
        this.fatUnit = fatUnit;
    }

    public String getSaturatedFatUnit() {
        return saturatedFatUnit;
    }

    public void setSaturatedFatUnit(String saturatedFatUnit) {
        this.saturatedFatUnit = saturatedFatUnit;
    }

    public String getSugarsUnit() {
        return sugarsUnit;
    }

    public void setSugarsUnit(String sugarsUnit) {
        this.sugarsUnit = sugarsUnit;
    }

    public String getSaltUnit() {
        return saltUnit;
    }

    public void setSaltUnit(String saltUnit) {
        this.saltUnit = saltUnit;
    }

    /**
     * Maps a level to a six-character hex color string without a leading "#". The default label
     * shares the unknown case, so any other level, such as 5 or -1, gets the same string as
     * NutrientLevelUnknown.
     */
    public static String colorForLevel(int level) {
        switch (level) {
            case NutrientLevelLow:
                return "85bb2f";

            case NutrientLevelMedium:
                return "fec42a";

            case NutrientLevelHigh:
                return "ea0918";

            default:
            case NutrientLevelUnknown:
                return "000000";
        }
    }

}
