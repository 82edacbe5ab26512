// Stand-in for the barcodescanner library's viewfinder interface (camera scanner, a device). Written for this project.
package me.dm7.barcodescanner.core;

import android.graphics.Rect;

public interface IViewFinder {

    void setupViewFinder();

    /** The area of the preview where codes are read, or null for none. */
    Rect getFramingRect();
}
