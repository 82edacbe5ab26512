/*
 * Observer receiving the new reachability flag whenever it changes.
 */
package com.fenbeto.app.interfaces;

public interface ReachabilityObserverDelegate {
    void onReachabilityChanged(boolean isReachable);
}
