/*
 * Observer called with the history manager and its new state.
 */
package com.fenbeto.app.interfaces;

import com.fenbeto.app.activities.HistoryManager;

public interface HistoryManagerObserver {

    void historyManagerStateDidChange(HistoryManager manager, HistoryManager.State state);
}
