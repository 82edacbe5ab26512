/*
 * Callback receiving found recipe models together with any exception raised.
 */
package com.fenbeto.app.interfaces;

import com.fenbeto.app.models.RecipeModel;

import java.util.List;

public interface GetRecipesCallback {
    void onRecipesFound(List<RecipeModel> recipeModels, Exception exception);
}
