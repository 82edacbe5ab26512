// Stand-in for the Scandit SDK's scan listener (camera scanner, a device). Written for this project.
package com.scandit.barcodepicker;

public interface OnScanListener {

    void didScan(ScanSession scanSession);
}
