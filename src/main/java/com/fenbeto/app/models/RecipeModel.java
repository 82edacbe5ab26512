/*
 * Holds one recipe, built either from a JSON object or from a Parcel, and writes itself back to a
 * Parcel so it can be passed between Android components. The JSON constructor requires the name,
 * thumbnail, ingredients and instructions keys, and fills the introduction and the three time
 * strings only when their keys exist. Each ingredient and instruction is built by its own JSON
 * constructor. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.fenbeto.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenbeto.app.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeModel implements Parcelable {

    private String name;
    private String desc;
    private List<Ingredient> ingredients;
    private List<RecipeInstruction> instructions;
    private String imageUrl;
    private String durationFormatted;
    private String preparationTimeFormatted;

    public String getPreparationTimeFormatted() {

        // Falls back to an empty string when no preparation time was read, so callers can show it
        // without a null check; the cooking time, name, description and duration getters do the
        // same.
        return preparationTimeFormatted == null ? "" : this.preparationTimeFormatted;
    }

    public void setPreparationTimeFormatted(String preparationTimeFormatted) {
        this.preparationTimeFormatted = preparationTimeFormatted;
    }

    public String getCookingTimeFormatted() {

        return cookingTimeFormatted == null ? "" : this.cookingTimeFormatted;
    }

    public void setCookingTimeFormatted(String cookingTimeFormatted) {
        this.cookingTimeFormatted = cookingTimeFormatted;
    }

    private String cookingTimeFormatted;
    private String yield;
    public int getDifficulty() {
        return difficulty;
    }

    /**
     * Stays RecipeDifficultyNone (0) for recipes built from JSON, since only the Parcel
     * constructor assigns it.
     */
    private int difficulty = RecipeModel.RecipeDifficultyNone;

    /**
     * Difficulty codes run from 0 to 3 and travel through the Parcel as a plain int.
     */
    public static final int RecipeDifficultyNone   = 0;
    public static final int RecipeDifficultyEasy   = 1;
    public static final int RecipeDifficultyMedium = 2;
    public static final int RecipeDifficultyHard   = 3;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so both must change together or
     * every later field is read into the wrong member.
     */
    protected RecipeModel(Parcel in) {
        name = in.readString();
        desc = in.readString();
        ingredients = in.createTypedArrayList(Ingredient.CREATOR);
        instructions = in.createTypedArrayList(RecipeInstruction.CREATOR);
        imageUrl = in.readString();
        durationFormatted = in.readString();
        preparationTimeFormatted = in.readString();
        cookingTimeFormatted = in.readString();
        yield = in.readString();
        difficulty = in.readInt();
    }

    /**
     * A missing required key or a malformed array element throws JSONException out of the
     * constructor, so no partial recipe is returned.
     */
    public RecipeModel(JSONObject recipe) throws JSONException {
        this.name = recipe.getString(Constants.kRECIPE_NAME);
        this.imageUrl = recipe.getString(Constants.kRECIPE_THUMB);

        if (recipe.has(Constants.kRECIPE_INTRODUCTION))
            this.desc = recipe.getString(Constants.kRECIPE_INTRODUCTION);

        if (recipe.has(Constants.kRECIPE_INSTRUCTIONS_PREPARATION_TIME))
            this.preparationTimeFormatted = recipe.getString(Constants.kRECIPE_INSTRUCTIONS_PREPARATION_TIME);

        if (recipe.has(Constants.kRECIPE_INSTRUCTIONS_COOKING_TIME))
            this.cookingTimeFormatted = recipe.getString(Constants.kRECIPE_INSTRUCTIONS_COOKING_TIME);

        if (recipe.has(Constants.kRECIPE_DURATION))
            this.durationFormatted = recipe.getString(Constants.kRECIPE_DURATION);

        // Elements are converted in array order: a three-element ingredients array gives a
        // three-item list in the same order, and an empty array gives an empty list, not null.
        List<Ingredient> ingredients = new ArrayList<Ingredient>();
        JSONArray ingredientsJson = recipe.getJSONArray(Constants.kRECIPE_INGREDIENTS);

        for (int j = 0; j < ingredientsJson.length(); j++) {
            JSONObject ingredientJson = ingredientsJson.getJSONObject(j);

            Ingredient ingredient = new Ingredient(ingredientJson);
            ingredients.add(ingredient);
        }
        this.ingredients = ingredients;

        List<RecipeInstruction> instructions = new ArrayList<RecipeInstruction>();
        JSONArray instructionsJson = recipe.getJSONArray(Constants.kRECIPE_INSTRUCTIONS);

        for (int j = 0; j < instructionsJson.length(); j++) {
            JSONObject instructionJson = instructionsJson.getJSONObject(j);

            RecipeInstruction instruction = new RecipeInstruction(instructionJson);
            instructions.add(instruction);
        }
        this.instructions = instructions;
    }

    public String getName() {
        return name == null ? "" : this.name;
    }

    public String getDesc() {
        return desc == null ? "" : this.desc;
    }

    public List<Ingredient> getIngredients() { return ingredients; }

    public List<RecipeInstruction> getInstructions() { return instructions; }

    public String getImageUrl() {
        // Returned as stored, without the empty-string fallback used by the other string getters.
        return imageUrl;
    }

    public String getDurationFormatted() {

        return durationFormatted == null ? "" : this.durationFormatted;
    }

    /**
     * Only the Parcel constructor sets yield, so a recipe built from JSON returns null here.
     */
    public String getYield() { return yield; }

    public static final Creator<RecipeModel> CREATOR = new Creator<RecipeModel>() {
        @Override
        public RecipeModel createFromParcel(Parcel in) {
            return new RecipeModel(in);
        }

        @Override
        public RecipeModel[] newArray(int size) {
            return new RecipeModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeTypedList(ingredients);
        dest.writeTypedList(instructions);
        dest.writeString(imageUrl);
        dest.writeString(durationFormatted);
        dest.writeString(preparationTimeFormatted);
        dest.writeString(cookingTimeFormatted);
        dest.writeString(yield);
        dest.writeInt(difficulty);
    }
}
