/*
 * Filters history products by free-text search: a product matches only when its name contains
 * every search term, ignoring case. Terms come from splitting on commas and spaces and then
 * dropping one trailing "s".
 */
package com.fenbeto.app.services;

import com.fenbeto.app.activities.HistoryManager;
import com.fenbeto.app.models.ProductModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistoryService {

    public static final String TAG = "HistoryService";

    public HistoryService() {
        // The product list is taken from HistoryManager once, when the service is built.
        this.historyProducts = HistoryManager.getInstance().historyList.getProducts();
    }

    public List<ProductModel>historyProducts;

    public List<ProductModel> filteredHistoryProductsWith(String searchString) {

        List<ProductModel> filteredProducts = new ArrayList<>();

        // "Apples, milk" splits into "apples", "" and "milk" and becomes "apple", "", "milk"; the
        // empty term matches every name. An input of "," splits into no terms, and then no product
        // is added because the last-term check is never reached.
        List<String> searchesTerms = stripBasicPlurals(Arrays.asList(searchString.toLowerCase().split("(,)|( )")));

        for (ProductModel product : this.historyProducts) {

            for (int i = 0; i < searchesTerms.size(); i++){
                String searchTerm = searchesTerms.get(i);

                if (!stringLikeString(product.getName(), searchTerm)){
                    // This product doesn't match, no need to go
                    // further in the search. Challenge next product
                    break;
                }

                // Has gone through all search terms, we have a match
                if (i == searchesTerms.size() -1) {
                    filteredProducts.add(product);
                }
            }
        }

        return filteredProducts;
    }

    private List<String> stripBasicPlurals(List<String> searchesTerms) {
        List<String> newSearchesTerms = new ArrayList<>();

        for (String searchTerm : searchesTerms) {
            // Only one final "s" is removed, so "glass" becomes "glas".
            newSearchesTerms.add(searchTerm.replaceAll("s$", ""));
        }

        return newSearchesTerms;
    }

    public boolean stringLikeString(String largeString, String smallString) {

        String loweredLarge = largeString.toLowerCase();
        String loweredSmall = smallString.toLowerCase();

        return loweredLarge.contains(loweredSmall);
    }
}
