/*
 * Callback receiving fetched JSON together with any exception from fetching.
 */
package com.fenbeto.app.interfaces;

import org.json.JSONObject;

public interface GetJsonCallback {
    void onJsonFetched(JSONObject json, Exception exception);
}
