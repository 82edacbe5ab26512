// Stand-in for the Parse SDK's Facebook log-in, written for this project from the calls the app makes.
package com.parse.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Facebook log-in: no Facebook screen here; the stand-in account (FacebookSdk.STAND_IN_USER_ID)
 * signs in at once and its Parse user is found, or created the first time (isNew()).
 */
public class ParseFacebookUtils {

    public static void initialize(Context context) {
        FacebookSdk.sdkInitialize(context);
    }

    public static void logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions,
                                                            LogInCallback callback) {
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), FacebookSdk.STAND_IN_USER_ID);
        Map<String, String> authData = new HashMap<>();
        authData.put("id", token.getUserId());
        authData.put("access_token", token.getToken());
        ParseUser user = null;
        ParseException error = null;
        try {
            user = ParseUser.logInWith("facebook", authData);
            AccessToken.setCurrentAccessToken(token);
        } catch (ParseException e) {
            error = e;
        }
        final ParseUser u = user;
        final ParseException e = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.done(u, e);
        });
    }

    /** The log-in above needs no activity result; nothing is handled here. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
