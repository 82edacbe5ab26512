// Stand-in for the barcodescanner library's ZBar scanner view (camera scanner, a device): shows its viewfinder and never scans. Written for this project.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import me.dm7.barcodescanner.core.IViewFinder;

public class ZBarScannerView extends FrameLayout {

    private final IViewFinder viewFinder;

    public ZBarScannerView(Context context) {
        this(context, null);
    }

    public ZBarScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        viewFinder = createViewFinderView(context);
        viewFinder.setupViewFinder();
        if (viewFinder instanceof View) addView((View) viewFinder);
    }

    /** The default viewfinder frames the whole view. */
    protected IViewFinder createViewFinderView(Context context) {
        class FrameViewFinder extends View implements IViewFinder {
            FrameViewFinder(Context c) {
                super(c);
            }

            @Override
            public void setupViewFinder() {
            }

            @Override
            public Rect getFramingRect() {
                return new Rect(0, 0, getWidth(), getHeight());
            }
        }
        return new FrameViewFinder(context);
    }
}
