package com.fenbeto.app.interfaces;

import com.parse.ParseException;
import com.fenbeto.app.models.ProductModel;

import java.util.List;

/**
 * Result of fetching history: success flag, products and Parse error.
 */
public interface FetchProductHistoryCallback {
    void onProductFetched(boolean succeeded, List<ProductModel> products, ParseException exception);
}
