/*
 * Callback receiving a fetched, handled product model, success flag and exception.
 */
package com.fenbeto.app.interfaces;

import com.fenbeto.app.models.ProductModel;

public interface HandledFetchedProductCallback {
    void onProductFetchedAndHandled(ProductModel productModel, boolean success, Exception exception);
}
