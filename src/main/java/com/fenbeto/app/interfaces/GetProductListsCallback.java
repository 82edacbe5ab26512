package com.fenbeto.app.interfaces;

import com.parse.ParseException;
import com.fenbeto.app.models.ProductListModel;

import java.util.List;

/**
 * Result of loading product lists: whether they come from the local cache, the lists and the Parse
 * error.
 */
public interface GetProductListsCallback {
    void onProductFetched(boolean fromCache, List<ProductListModel> productLists, ParseException exception );
}
