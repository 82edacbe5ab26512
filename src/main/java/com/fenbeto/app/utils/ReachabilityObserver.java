/*
 * Listens for system connectivity broadcasts and passes a connected/disconnected flag to one
 * delegate. The constructor registers the receiver on the given context at once, so the caller
 * must call unregisterReceiver on the same instance once it no longer wants updates. Both the
 * delegate and the context are held weakly, so this object keeps neither alive.
 */
package com.fenbeto.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenbeto.app.interfaces.ReachabilityObserverDelegate;

import java.lang.ref.WeakReference;

/**
 * A ReachabilityObserver is an observer that provides network reachability updates to ReachabilityObserverDelegates
 */
public class ReachabilityObserver extends BroadcastReceiver {
    public static final String TAG = "NetworkStatusObserver";
    private static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Weak references let the delegate and context be collected while this receiver is still
     * registered.
     */
    private WeakReference<ReachabilityObserverDelegate> onReachabilityChangedWeakReference;
    private WeakReference<Context> contextWeakReference;

    public ReachabilityObserver(ReachabilityObserverDelegate reachabilityObserverDelegate,
                                Context context) {

        onReachabilityChangedWeakReference = new WeakReference<ReachabilityObserverDelegate>(reachabilityObserverDelegate);
        contextWeakReference = new WeakReference<Context>(context);
        // Registration happens as part of construction; calling registerReceiver again registers
        // the same instance twice.
        registerReceiver();
    }

    /**
     * Registers the ReachabilityObserver instance
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // CONNECTIVITY_ACTION is the same string as ACTION_CONNECTIVITY_CHANGE, so the check in
        // onReceive matches what this filter delivers.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        contextWeakReference.get().registerReceiver(this, intentFilter);
    }

    /**
     * Unregisters the ReachabilityObserver instance
     */
    public void unregisterReceiver() {
        // Must use the same context the receiver was registered on, which is why it is read from
        // the stored reference.
        contextWeakReference.get().unregisterReceiver(this);
    }

    /**
     * Specifies how the ReachabilityObserver should react to the notifications it receives
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equalsIgnoreCase(ACTION_CONNECTIVITY_CHANGE)) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // No active network counts as disconnected.
            final boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

            Log.d(TAG, "INTERNET CONNECTION IS " + (isConnected ? "UP" : "DOWN"));
            // If the delegate has already been collected, the broadcast is dropped without
            // notifying anyone.
            final ReachabilityObserverDelegate delegate = onReachabilityChangedWeakReference.get();
            if (delegate != null) {
                delegate.onReachabilityChanged(isConnected);
            }
        }
    }
}
