// Stand-in for the Scandit SDK's picker overlay (camera scanner, a device): keeps its settings, draws nothing. Written for this project.
package com.scandit.barcodepicker;

public class ScanOverlay {

    private boolean beepEnabled = true;
    private int guiStyle;
    private String missingCameraPermissionInfoText;

    public void setBeepEnabled(boolean enabled) {
        beepEnabled = enabled;
    }

    /** There is no torch without a camera. */
    public void setTorchButtonMarginsAndSize(int leftMargin, int topMargin, int width, int height) {
    }

    public void setGuiStyle(int style) {
        guiStyle = style;
    }

    public void setMissingCameraPermissionInfoText(String text) {
        missingCameraPermissionInfoText = text;
    }
}
