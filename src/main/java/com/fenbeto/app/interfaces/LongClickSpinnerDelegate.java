/*
 * Delegate receiving the tapped view for clicks and long clicks.
 */
package com.fenbeto.app.interfaces;

import android.view.View;

public interface LongClickSpinnerDelegate {
    void onItemClicked(View v);
    void onItemLongClicked(View v);
}
