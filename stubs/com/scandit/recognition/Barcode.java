// Stand-in for the Scandit SDK's recognized barcode (camera scanner, a device). Written for this project.
package com.scandit.recognition;

public class Barcode {

    public static final int SYMBOLOGY_EAN13 = 1;
    public static final int SYMBOLOGY_EAN8 = 2;

    private final int symbology;
    private final String data;

    public Barcode(int symbology, String data) {
        this.symbology = symbology;
        this.data = data;
    }

    public int getSymbology() {
        return symbology;
    }

    public String getData() {
        return data;
    }
}
