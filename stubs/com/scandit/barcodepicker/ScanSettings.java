// Stand-in for the Scandit SDK's scan settings (camera scanner, a device): keeps what the caller sets. Written for this project.
package com.scandit.barcodepicker;

import java.util.HashSet;
import java.util.Set;

public class ScanSettings {

    private final Set<Integer> symbologies = new HashSet<>();
    private int cameraFacingPreference;
    private int codeDuplicateFilter;

    public static ScanSettings create() {
        return new ScanSettings();
    }

    public void setSymbologyEnabled(int symbology, boolean enabled) {
        if (enabled) symbologies.add(symbology);
        else symbologies.remove(symbology);
    }

    public void setCameraFacingPreference(int facing) {
        cameraFacingPreference = facing;
    }

    public int getCameraFacingPreference() {
        return cameraFacingPreference;
    }

    /** Milliseconds during which the same code is not reported again. */
    public void setCodeDuplicateFilter(int millis) {
        codeDuplicateFilter = millis;
    }
}
