/*
 * Callback reporting a product fetch: success flag, product JSON and exception.
 */
package com.fenbeto.app.interfaces;

import org.json.JSONObject;

public interface FetchProductCallback {
    void onProductFetched(boolean succeeded, JSONObject productJSON, Exception e);
}
