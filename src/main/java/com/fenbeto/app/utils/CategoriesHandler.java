package com.fenbeto.app.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * CategoriesHandler is an helper class to normalize categories from the OpenFoodFacts/OpenProductFacts API
 */
public class CategoriesHandler {
    public static final String defaultCategoryName = "N/C";

    /**
     * Transforms an OpenFoodFacts API formatted list containing the product categories
     * to a beautified list of String.
     *
     * @param categoriesFromAPI Categories as defined by the OpenFoodFacts/OpenProductFacts API
     * @return A beautified list of categories
     */
    public static List<String> normalizedCategories(List<String> categoriesFromAPI) {
        // A null list gives null back, not an empty list, so callers must check for it.
        if (categoriesFromAPI == null) {
            return null;
        }

        List<String> categories = new ArrayList<>();

        for (String category : categoriesFromAPI) {
            // Empty entries are dropped. Others keep their text with only the first character
            // upper-cased, e.g. "snacks" becomes "Snacks".
            if (category.length() > 0) {
                category = category.substring(0, 1).toUpperCase() + category.substring(1);
                categories.add(category);
            }
        }

        return categories;
    }

}
