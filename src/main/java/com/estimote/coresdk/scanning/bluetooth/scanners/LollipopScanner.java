/*
 * Runs BLE scanning through BluetoothLeScanner with hardware filters and settings taken from a
 * ScanRequest, and forwards each result to the ScanResultListener. A two-value state and
 * synchronized startScan and stopScan prevent double starts. The request last started is kept so
 * the scan callback can start again after a filter failure. Hardware filters are dropped whenever
 * the adapter, config, ScanningSupport or an earlier -99 failure rules them out, which leaves an
 * unfiltered scan. Batched results are flushed before each stop.
 */
package com.estimote.coresdk.scanning.bluetooth.scanners;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.estimote.coresdk.common.config.ConfigFlag;
import com.estimote.coresdk.common.util.Preconditions;
import com.estimote.coresdk.common.util.SdkLogger;
import com.estimote.coresdk.scanning.bluetooth.filters.FilterSet;
import com.estimote.coresdk.scanning.bluetooth.settings.ScanRequest;
import com.estimote.coresdk.scanning.compat.ScanningSupport;
import com.estimote.coresdk.scanning.scheduling.listeners.ScanResultListener;
import com.estimote.coresdk.internal.bluetooth.AdvertisementData;
import com.estimote.coresdk.support.util.ObjectUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LollipopScanner implements Scanner {

    /**
     * Internal state of the scanner used for deciding whether to restart scan and etc.
     */
    private enum ScanState {
        SCANNING, NOT_SCANNING
    }

    protected final ScanResultListener callback;

    private final BluetoothAdapter adapter;
    private final ScanCallback scanCallback;
    private final Context context;

    /**
     * Set only after leScanner.startScan returns without throwing. The -99 recovery reuses it.
     */
    private ScanRequest currentRequest;

    /**
     * May be null at construction, and startScan tries again to obtain it.
     */
    private BluetoothLeScanner leScanner;
    /**
     * Stays null on a device without BLE, since the constructor returns before setting it. The
     * first stopScan then sets NOT_SCANNING.
     */
    private ScanState state;
    /**
     * Fixed at construction and passed to request.buildScanSettings. It also gates flushBatch and
     * is what isBatchScanning reports.
     */
    private boolean batchSupported;
    /**
     * Error code last handled since the most recent start attempt, so a repeat of it is ignored.
     */
    private Integer lastErrorCode;

    /**
     * Set once a -99 failure occurs and never cleared, so this instance scans without hardware
     * filters from then on.
     */
    private boolean hardwareFiltersDisabled;

    private long lastBatchTime = 0;

    /**
     * Constructs the {@link Scanner}.
     */
    LollipopScanner(Context context, ScanResultListener callback) {

        this.context = Preconditions.requireNonNull(context, "context == null");
        this.callback = Preconditions.requireNonNull(callback, "callback == null");

        // Without BLE, adapter, leScanner and scanCallback are null, and startScan returns false
        // at the adapter check.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            SdkLogger.logInfo("No Bluetooth LE on this device.");

            this.adapter = null;
            this.leScanner = null;
            this.scanCallback = null;
            return;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        this.adapter = bluetoothManager.getAdapter();
        // getBluetoothLeScanner returns null while Bluetooth is off.
        this.leScanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        this.batchSupported = isBatchScanningSupported(context);

        this.scanCallback = createScanCallback();
        this.state = ScanState.NOT_SCANNING;
    }

    private AdvertisementData toAdvertisementData(ScanRecord record) {
        return AdvertisementData.fromBytes(record.getBytes());
    }

    /**
     * Returns list of hardware filters to be used in scanner.
     */
    private List<ScanFilter> buildFilters(FilterSet filters) {

        // Any single condition empties the list, and an empty list makes the platform report all
        // advertisements. For example, after a -99 failure a FilterSet of 3 filters yields 0 here.
        if (adapter == null ||
                isBluetoothOff() ||
                !adapter.isOffloadedFilteringSupported() ||
                ConfigFlag.DISABLE_HARDWARE_FILTERING.isEnabled(context) ||
                hardwareFiltersDisabled ||
                !ScanningSupport.isHardwareFilteringAllowed()) {

            return Collections.emptyList();
        }

        return filters.getFilters();
    }

    /**
     * Change the state of the scanner and prints debug message.
     */
    private void setState(ScanState newState) {
        SdkLogger.logDebugIf(false, "Changing state from " + state + " to " + newState);
        this.state = newState;
    }

    /**
     * Checks if batch scanning is supported on {@link android.bluetooth.BluetoothAdapter} level,
     * is not disabled by config or is not banned by {@link ScanningSupport}.
     */
    private boolean isBatchScanningSupported(Context context) {

        if (adapter == null) {
            return false;
        }

        try {
            return adapter.isOffloadedScanBatchingSupported() &&
                    !ConfigFlag.DISABLE_BATCH_SCANNING.isEnabled(context) &&
                    ScanningSupport.isBatchScanningAllowed();
        } catch (final NullPointerException e) {
            // The adapter query may throw; treat batching as unsupported then.
            return false;
        }
    }

    /**
     * One callback object serves every start, stop and flush, so the platform ties all these calls
     * to the same scan.
     */
    private ScanCallback createScanCallback() {

        return new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                SdkLogger.logDebugIf(false, "BluetoothAdapter => onBatchScanResults: " +
                        "results = " + results.size() +
                        "elapsed time =  " + (SystemClock.elapsedRealtime() - lastBatchTime));
                lastBatchTime = SystemClock.elapsedRealtime();

                for (ScanResult result : results) {
                    // Nanoseconds since boot become milliseconds, matching the elapsedRealtime
                    // clock used by LegacyScanner.
                    callback.onScanResult(result.getDevice(), result.getRssi(),
                            toAdvertisementData(result.getScanRecord()),
                            TimeUnit.NANOSECONDS.toMillis(result.getTimestampNanos()));
                }

                // onBatchFinished fires only after a batch with at least one result, so an empty
                // flush produces no signal.
                if (!results.isEmpty()) {
                    callback.onBatchFinished();
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                SdkLogger.logDebugIf(false, "BluetoothAdapter => onScanFailed: " + errorCode);
                // State becomes NOT_SCANNING before the duplicate check, so even a repeated error
                // leaves startScan free to run again.
                setState(ScanState.NOT_SCANNING);

                // Example: codes 2 then 2 after one start are logged and reported once, while 2
                // then 3 are both handled.
                if (ObjectUtils.equal(lastErrorCode, errorCode)) {
                    // log once
                    return;
                }

                lastErrorCode = errorCode;

                SdkLogger.logErrorMessage("Unable to start BLE scanning. Error code: " + errorCode);

                // On -99 the scan starts again without hardware filters and the listener is not
                // notified. The state is already NOT_SCANNING, so it is started directly rather
                // than through restartScan, which acts only while SCANNING.
                if (errorCode == -99) {
                    SdkLogger.logDebug("Detected hardware filters problem (too many filters)." +
                            " Switching hardware filters off.");
                    hardwareFiltersDisabled = true;
                    // With hardwareFiltersDisabled now set, buildFilters returns an empty list for
                    // this restart.
                    startScan(currentRequest);

                } else {
                    // Any other platform code reaches the listener as -1, so the original code is
                    // only logged.
                    callback.onScanFailed(-1);
                }
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                callback.onScanResult(result.getDevice(), result.getRssi(),
                        toAdvertisementData(result.getScanRecord()),
                        TimeUnit.NANOSECONDS.toMillis(result.getTimestampNanos()));
            }
        };
    }

    private void restartScan() {
        if (state == ScanState.SCANNING) {
            SdkLogger.logDebugIf(false, "Restarting BLE scan");
            stopScan();
            startScan(currentRequest);
        }
    }

    /**
     * Check if Bluetooth is switched off.
     */
    private boolean isBluetoothOff() {
        try {
            // If a query throws, this returns false and Bluetooth is treated as on.
            return adapter == null ||
                    !adapter.isEnabled() ||
                    adapter.getState() != BluetoothAdapter.STATE_ON;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public synchronized void stopScan() {

        if (state == ScanState.NOT_SCANNING) { // Already not scanning
            return;
        }

        try {
            /*
             * Early checks for disabled bluetooth state, so that this case
             * does not end up in the catch clause below.
             */
            if (state == ScanState.SCANNING &&
                    leScanner != null && adapter != null &&
                    !isBluetoothOff() &&
                    adapter.getState() == BluetoothAdapter.STATE_ON) {

                // Flushing first passes results still held in batch mode to the listener before
                // the scan stops.
                flushBatch();
                leScanner.stopScan(scanCallback);
                SdkLogger.logDebugIf(false, "Stopped BLE scan");
            }
        } catch (Exception e) {
            SdkLogger.logWtf("BluetoothAdapter throws unexpected exception", e);
        }

        // State is reset even when the stop call was skipped or threw, so a later startScan is
        // never blocked by it.
        setState(ScanState.NOT_SCANNING);
    }

    @Override
    public synchronized boolean startScan(ScanRequest request) {

        // Returns false without applying the new request, so a caller must stop first to change
        // filters or settings.
        if (state == ScanState.SCANNING) {
            SdkLogger.logDebugIf(false, "Started scan, but it is currently scanning. NO-OP");
            return false;
        }

        if (adapter == null) {
            SdkLogger.logDebug("No bluetooth adapter on this device, not starting scanning.");
            return false;
        }

        if (isBluetoothOff()) {
            SdkLogger.logDebug("Bluetooth is off, not starting scanning");
            return false;
        }

        // Try again to obtain the scanner if it was not available before.
        if (this.leScanner == null) {
            this.leScanner = adapter.getBluetoothLeScanner();
        }

        // Still null means the adapter offers no LE scanner at this moment.
        if (this.leScanner == null) {
            SdkLogger.logDebug("Bluetooth is disabled, not starting scanning");
            return false;
        }

        try {
            // Clearing the last error lets a code seen before this start be handled again.
            lastErrorCode = null;

            // Filters are chosen here, so a later change to hardwareFiltersDisabled or the config
            // flag takes effect only at the next start.
            List<ScanFilter> filters = buildFilters(request.getFilterSet());
            ScanSettings scanSettings = request.buildScanSettings(batchSupported);

            SdkLogger.logDebugIf(false, "Starting scan with " + filters.size() + " filters and " + request.toString());

            leScanner.startScan(filters, scanSettings, scanCallback);
            // Recorded only after the platform accepted the call, so a failed start keeps the
            // previous request.
            currentRequest = request;

            SdkLogger.logDebugIf(false, "Started BLE scan.");
        } catch (Exception e) {
            SdkLogger.logError("Bluetooth is off, not starting scanning", e);
            // Any exception is reported to the listener as -1, and the state is left unchanged.
            callback.onScanFailed(-1);
            return false;
        }
        // SCANNING is set even though the platform may still report a failure later through
        // onScanFailed, which resets it.
        setState(ScanState.SCANNING);

        return true;
    }

    @Override
    public void destroy() {
        stopScan();
        SdkLogger.logDebugIf(false, "Destroyed.");
    }

    @Override
    public void flushBatch() {
        if (batchSupported && scanCallback != null) {
            SdkLogger.logDebug("Flushing pending batch scan.");
            leScanner.flushPendingScanResults(scanCallback);
        }
    }

    @Override
    public boolean isBatchScanning() {
        // Reports the value fixed at construction, whatever the current request is.
        return batchSupported;
    }
}
