package com.estimote.coresdk.scanning.compat;

/**
 * Whether this device may use hardware filters and batched scans. No device is known to need
 * them off, so both are allowed; ConfigFlag can still turn them off per app.
 */
public class ScanningSupport {

    /**
     * Always true; the device is not inspected.
     */
    public static boolean isHardwareFilteringAllowed() {
        return true;
    }

    /**
     * Always true as well.
     */
    public static boolean isBatchScanningAllowed() {
        return true;
    }
}
