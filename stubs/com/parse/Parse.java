// Stand-in for the Parse SDK, written for this project from the calls the app makes.
package com.parse;

import android.content.Context;

/** Keeps the configuration the app starts with; the back end itself is ParseBackEnd, in this process. */
public class Parse {
    public static final int LOG_LEVEL_VERBOSE = 2;

    static int logLevel;
    static Configuration configuration;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Only keeps the configuration. Unlike the Parse SDK, nothing here contacts the server, so the
     * application id, client key and server address are just stored.
     */
    public static void initialize(Configuration config) {
        configuration = config;
    }

    static boolean localDatastore() {
        return configuration != null && configuration.localDataStoreEnabled;
    }

    public static class Configuration {
        final Context context;
        final String applicationId, clientKey, server;
        final boolean localDataStoreEnabled;

        Configuration(Builder b) {
            context = b.context;
            applicationId = b.applicationId;
            clientKey = b.clientKey;
            server = b.server;
            localDataStoreEnabled = b.localDataStoreEnabled;
        }

        public static class Builder {
            private final Context context;
            private String applicationId, clientKey, server;
            private boolean localDataStoreEnabled;

            public Builder(Context context) {
                this.context = context.getApplicationContext();
            }

            public Builder applicationId(String id) {
                applicationId = id;
                return this;
            }

            public Builder clientKey(String key) {
                clientKey = key;
                return this;
            }

            public Builder server(String url) {
                server = url;
                return this;
            }

            public Builder enableLocalDataStore() {
                localDataStoreEnabled = true;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }
}
