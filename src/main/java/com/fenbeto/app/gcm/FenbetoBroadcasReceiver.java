/*
 * Receives Parse push messages and lets the Parse base class handle them first. It then reads the
 * push's JSON payload and re-broadcasts list-update pushes inside the app through
 * LocalBroadcastManager.
 */
package com.fenbeto.app.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenbeto.app.Constants;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONObject;

public class FenbetoBroadcasReceiver extends ParsePushBroadcastReceiver {
    public final static String TAG = "FenbetoBroadcasReceiver";

    protected void onPushReceive(Context context, Intent intent) {
        // The base handling runs before the payload is inspected, so the forwarding below adds to
        // it.
        super.onPushReceive(context, intent);
        Log.i(TAG, "Intent : " + intent + " extras: " + intent.getExtras().toString());

        String dataString = intent.getExtras().getString("com.parse.Data");
        JSONObject data;
        try {
            data = new JSONObject(dataString);
            Log.i(TAG, "Data : " + data.toString());
            Log.i(TAG, "Type: " + data.get("type"));

            // Only this type is forwarded; pushes of any other type get nothing beyond the base
            // handling.
            if (data.getInt("type") == Constants.kNOTIF_PUSH_TYPE_UPDATED_LIST) {
                // notify local listeners that the list was updated
                Intent updatedListIntent = new Intent(Constants.kNOTIF_PUSH_UPDATED_LIST);
                LocalBroadcastManager.getInstance(context).sendBroadcast(updatedListIntent);
                Log.i(TAG, "Forwarded kNOTIF_PUSH_UPDATED_LIST");
            }
        } catch (Exception e) {
            // A null or malformed payload, or a missing type key, lands here and is only printed,
            // so nothing is forwarded.
            e.printStackTrace();
        }
    }
}
