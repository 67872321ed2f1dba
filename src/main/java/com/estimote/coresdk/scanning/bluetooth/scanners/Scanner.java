package com.estimote.coresdk.scanning.bluetooth.scanners;

import com.estimote.coresdk.scanning.bluetooth.settings.ScanRequest;

/**
 * Implementation of this should handle hardware BLE.
 */
public interface Scanner {

    /**
     * Stops the scanner.
     */
    void stopScan();

    /**
     * Starts scan with specified criteria.
     */
    boolean startScan(ScanRequest request);

    /**
     * Stops the scanner and frees up all resources.
     */
    void destroy();

    /**
     * Flush pending scan results. This will generate callback to
     * {@link com.estimote.coresdk.scanning.scheduling.listeners.ScanResultListener#onScanResult}
     * for each pending scan record.
     * <br/><br/>
     * The flush operation is only valid in batch mode. In immediate mode, this call is a no-op;
     */
    void flushBatch();

    /**
     * Returns whether the batch scanning is turned on in this {@link Scanner}.
     */
    boolean isBatchScanning();
}
