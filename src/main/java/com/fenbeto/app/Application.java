/*
 * Sets up app-wide services at startup: crash reporting on devices whose build fingerprint does
 * not mark an emulator, then the Parse client with two model subclasses and a local datastore,
 * then Facebook login through Parse.
 */
package com.fenbeto.app;

import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.facebook.ParseFacebookUtils;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();

        boolean isEmulator = Build.FINGERPRINT.contains("generic");
        if (!isEmulator) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }

        // Initialize Parse Server
        Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);

        // Subclasses are registered before Parse.initialize, the order the Parse SDK requires, so
        // queries and pins return ProductModel and ProductListModel instances.
        ParseObject.registerSubclass(ProductModel.class);
        ParseObject.registerSubclass(ProductListModel.class);

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(this.getString(R.string.parseAppId))
                .clientKey("")
                .server(this.getString(R.string.parseServerUrl))
                .enableLocalDataStore()
                .build()
        );

        // Facebook Account
        ParseFacebookUtils.initialize(this);
    }
}
