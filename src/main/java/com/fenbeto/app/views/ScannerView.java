/*
 * ZBar barcode scanner view that replaces the library's default viewfinder overlay with
 * ScannerViewFinderView; both constructors only forward to the parent.
 */
package com.fenbeto.app.views;

import android.content.Context;
import android.util.AttributeSet;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScannerView extends ZBarScannerView {
    public ScannerView(Context context) {
        super(context);
    }

    public ScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected IViewFinder createViewFinderView(Context context) {
        return new ScannerViewFinderView(context);
    }
}
