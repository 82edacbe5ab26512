// Stand-in for the Facebook SDK (sign-in service), written for this project from the calls the app makes.
package com.facebook;

import android.content.Context;

/** Holds the application context, and the one Facebook account this stand-in signs in with. */
public class FacebookSdk {
    public static final String STAND_IN_USER_ID = "100000000000001";
    public static final String STAND_IN_USER_NAME = "Camille Martin";

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
