// Stand-in for the Scandit SDK's scan session (camera scanner, a device): the codes of one scan. Written for this project.
package com.scandit.barcodepicker;

import com.scandit.recognition.Barcode;

import java.util.ArrayList;
import java.util.List;

public class ScanSession {

    private final List<Barcode> newlyRecognizedCodes;

    public ScanSession(List<Barcode> newlyRecognizedCodes) {
        this.newlyRecognizedCodes = new ArrayList<>(newlyRecognizedCodes);
    }

    public List<Barcode> getNewlyRecognizedCodes() {
        return newlyRecognizedCodes;
    }
}
