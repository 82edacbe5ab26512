/*
 * Viewfinder overlay for ScannerView that adds nothing of its own: setupViewFinder has an empty
 * body and getFramingRect returns null, so no framing rectangle is supplied to the scanner.
 */
package com.fenbeto.app.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import me.dm7.barcodescanner.core.IViewFinder;

public class ScannerViewFinderView extends View implements IViewFinder {

    public ScannerViewFinderView(Context context) {
        super(context);
    }

    public ScannerViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScannerViewFinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setupViewFinder() {

    }

    @Override
    public Rect getFramingRect() {
        return null;
    }
}
