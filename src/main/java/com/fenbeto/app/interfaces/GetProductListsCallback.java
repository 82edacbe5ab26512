package com.fenbeto.app.interfaces;

import com.parse.ParseException;
import com.fenbeto.app.models.ProductListModel;

import java.util.List;

/**
 * Result of loading product lists: success flag, lists and Parse error.
 */
public interface GetProductListsCallback {
    void onProductFetched(boolean succeeded, List<ProductListModel> socialListModels, ParseException exception );
}
