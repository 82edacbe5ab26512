/*
 * Callback receiving the product name a user entered.
 */
package com.fenbeto.app.interfaces;

public interface ProductNameUpdateCallback {
    void onProductNameEntered(String productName);
}
