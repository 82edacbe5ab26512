/*
 * Spinner subclass that forwards each standard Spinner constructor unchanged, so it can be built
 * in code or inflated from XML like a plain Spinner.
 */
package com.fenbeto.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class LongClickSpinner extends Spinner {
    public LongClickSpinner(Context context) {
        super(context);
    }

    public LongClickSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongClickSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LongClickSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The mode chooses dialog or dropdown presentation, as in Spinner.
     */
    public LongClickSpinner(Context context, int mode) {
        super(context, mode);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
