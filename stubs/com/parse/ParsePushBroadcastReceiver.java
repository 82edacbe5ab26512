// Stand-in for the Parse SDK, written for this project from the calls the app makes.
package com.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Receives pushes (action ACTION_PUSH_RECEIVE, JSON payload in the KEY_PUSH_DATA extra). */
public class ParsePushBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
    public static final String KEY_PUSH_DATA = "com.parse.Data";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_RECEIVE.equals(intent.getAction())) onPushReceive(context, intent);
    }

    /** No notification is shown here (no device); subclasses add their own handling. */
    protected void onPushReceive(Context context, Intent intent) {
        Log.i("ParsePush", "Push received: " + intent.getStringExtra(KEY_PUSH_DATA));
    }
}
