/*
 * Runs BLE scanning through the pre-Lollipop BluetoothAdapter.startLeScan API and forwards each
 * advertisement to the ScanResultListener, stamped with elapsedRealtime. startScan starts the same
 * unfiltered, unbatched scan whatever request it is given. A boolean flag blocks a second start
 * until stopScan clears it.
 */
package com.estimote.coresdk.scanning.bluetooth.scanners;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.estimote.coresdk.common.util.Preconditions;
import com.estimote.coresdk.common.util.SdkLogger;
import com.estimote.coresdk.scanning.bluetooth.settings.ScanRequest;
import com.estimote.coresdk.scanning.scheduling.listeners.ScanResultListener;
import com.estimote.coresdk.internal.bluetooth.AdvertisementData;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class LegacyScanner implements Scanner {

    private final BluetoothAdapter adapter;
    private final ScanResultListener callback;

    private final BluetoothAdapter.LeScanCallback leCallback;

    /**
     * True only between a successful startScan and the next stopScan.
     */
    private boolean scanning;

    /**
     * Constructs the {@link Scanner}.
     */
    LegacyScanner(Context context, ScanResultListener callback) {

        Preconditions.requireNonNull(context, "context == null");
        this.callback = Preconditions.requireNonNull(callback, "callback == null");

        // Without the BLE feature, or without a BluetoothManager, adapter and leCallback stay null
        // and startScan then always returns false.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            this.adapter = null;
            this.leCallback = null;
            return;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager != null) {
            this.adapter = bluetoothManager.getAdapter();
            this.leCallback = new LeScanCallback();

        } else {
            this.adapter = null;
            this.leCallback = null;
        }
    }

    @Override
    public void stopScan() {
        try {
            // The flag is cleared before the adapter call, so even if stopLeScan throws, a later
            // startScan is allowed.
            scanning = false;

            if (adapter != null) {
                adapter.stopLeScan(leCallback);
                SdkLogger.logDebugIf(false, "Stopped BLE scan");
            }
        } catch (Exception e) {
            SdkLogger.logWtf("BluetoothAdapter throws unexpected exception", e);
        }
    }

    @Override
    public boolean startScan(ScanRequest request) {

        if (scanning) {
            return false;
        }

        if (adapter == null) {
            SdkLogger.logDebug("No bluetooth adapter on this device, not starting scanning.");
            return false;
        }

        // The adapter state and the enabled flag are both checked. Each failed check only returns
        // false and does not notify the listener.
        if (adapter.getState() != BluetoothAdapter.STATE_ON) {
            SdkLogger.logDebug("Bluetooth is off, not starting scanning");
            return false;
        }

        if (!adapter.isEnabled()) {
            SdkLogger.logDebug("Bluetooth is disabled, not starting scanning");
            return false;
        }

        // Only a refused start reaches the listener's onScanFailed, always with -1, while the
        // earlier checks just return false.
        if (!adapter.startLeScan(leCallback)) {

            SdkLogger.logWtfMessage("Bluetooth adapter did not start le scan");
            callback.onScanFailed(-1);
            return false;
        }

        SdkLogger.logDebugIf(false, "Started BLE scan.");
        scanning = true;
        return true;
    }

    @Override
    public void destroy() {
        stopScan();
    }

    @Override
    public void flushBatch() {
        // No-op for legacy scanner, which never has batch scanning on.
    }

    @Override
    public boolean isBatchScanning() {
        return false;
    }

    private class LeScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The timestamp is taken at delivery from elapsedRealtime, the same since-boot clock
            // LollipopScanner derives from each result's nanosecond timestamp.
            callback.onScanResult(device, rssi, AdvertisementData.fromBytes(scanRecord), SystemClock.elapsedRealtime());
        }
    }
}
