// Stand-in for the Facebook SDK (sign-in service), written for this project from the calls the app makes.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The /me request: answers the signed-in account's profile, id and name. The stand-in account
 * shares no email, whatever fields are asked for.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject profile = null;
        String error = null;
        if (accessToken == null || !FacebookSdk.STAND_IN_USER_ID.equals(accessToken.getUserId())) {
            error = "An active access token must be used to query information about the current user.";
        } else {
            try {
                profile = new JSONObject().put("id", accessToken.getUserId()).put("name", FacebookSdk.STAND_IN_USER_NAME);
            } catch (JSONException e) {
                error = e.toString();
            }
        }
        final GraphResponse response = new GraphResponse(profile, error);
        final JSONObject object = profile;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onCompleted(object, response);
        });
    }
}
