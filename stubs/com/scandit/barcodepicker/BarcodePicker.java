// Stand-in for the Scandit SDK's barcode picker (camera scanner, a device): an empty view that never scans by itself. Written for this project.
package com.scandit.barcodepicker;

import android.content.Context;
import android.widget.FrameLayout;

public class BarcodePicker extends FrameLayout {

    private final ScanOverlay overlay = new ScanOverlay();
    private ScanSettings settings;
    private OnScanListener listener;
    private boolean autoFocusOnTap;
    private boolean scanning;

    public BarcodePicker(Context context, ScanSettings settings) {
        super(context);
        this.settings = settings;
    }

    public ScanOverlay getOverlayView() {
        return overlay;
    }

    public void setOnScanListener(OnScanListener listener) {
        this.listener = listener;
    }

    public void setAutoFocusOnTapEnabled(boolean enabled) {
        autoFocusOnTap = enabled;
    }

    public void applyScanSettings(ScanSettings settings) {
        this.settings = settings;
    }

    public void startScanning() {
        scanning = true;
    }

    public void resumeScanning() {
        scanning = true;
    }

    public void stopScanning() {
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }
}
