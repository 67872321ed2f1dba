package com.estimote.coresdk.scanning.scheduling.listeners;

import android.bluetooth.BluetoothDevice;

import com.estimote.coresdk.internal.bluetooth.AdvertisementData;

/**
 * Receives what a {@link com.estimote.coresdk.scanning.bluetooth.scanners.Scanner} sees.
 */
public interface ScanResultListener {

    /** elapsedMs is the scan time as elapsed realtime in milliseconds. */
    void onScanResult(BluetoothDevice device, int rssi, AdvertisementData data, long elapsedMs);

    /**
     * ScanService logs the code and starts the scanner again on its next cycle.
     */
    void onScanFailed(int errorCode);

    /** After a batch of results has been delivered. */
    void onBatchFinished();
}
