// Stand-in for the Scandit SDK's licence call: keeps the app key; nothing checks or makes a key. Written for this project.
package com.scandit.barcodepicker;

public class ScanditLicense {

    private static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }
}
