package com.fenbeto.app.interfaces;

import com.parse.ParseException;
import com.fenbeto.app.models.ProductModel;

import java.util.List;

/**
 * Result of fetching history: whether it comes from the local cache (always false, as history is
 * fetched from the network only), products and Parse error.
 */
public interface FetchProductHistoryCallback {
    void onProductFetched(boolean fromCache, List<ProductModel> products, ParseException exception);
}
