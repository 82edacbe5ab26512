// Stand-in for the Facebook SDK (sign-in service), written for this project from the calls the app makes.
package com.facebook;

import org.json.JSONObject;

/** The answer to a GraphRequest, as the app logs it: the object, or an error message. */
public class GraphResponse {
    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? "error: " + error : object) + "}";
    }
}
