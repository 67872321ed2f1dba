package com.estimote.coresdk.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.advertising.parser.ScanEvent;
import com.estimote.coresdk.common.time.Clock;
import com.estimote.coresdk.common.util.SdkLogger;
import com.estimote.coresdk.internal.bluetooth.AdvertisementData;
import com.estimote.coresdk.model.BasePacket;
import com.estimote.coresdk.model.ConfigurableDevice;
import com.estimote.coresdk.model.EddystoneDevice;
import com.estimote.coresdk.model.EstimoteTelemetryPacket;
import com.estimote.coresdk.model.IBeaconDevice;
import com.estimote.coresdk.model.LocationPacket;
import com.estimote.coresdk.model.MirrorPacket;
import com.estimote.coresdk.model.NearablePacket;
import com.estimote.coresdk.observation.analytics.tracking.ListenerFactory;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.ranging.processor.PacketProcessor;
import com.estimote.coresdk.ranging.processor.PacketProcessorFactory;
import com.estimote.coresdk.ranging.region.Region;
import com.estimote.coresdk.scanning.bluetooth.scanners.Scanner;
import com.estimote.coresdk.scanning.bluetooth.scanners.ScannerFactory;
import com.estimote.coresdk.scanning.bluetooth.settings.ScanRequest;
import com.estimote.coresdk.scanning.control.ScanController;
import com.estimote.coresdk.scanning.control.ScanControllerFactory;
import com.estimote.coresdk.scanning.scheduling.listeners.ScanResultListener;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The scanning hub, run on the main thread: the scanner's results become scan events for the
 * packet processor, each packet is recorded in the scan controller, and every cycle the controller
 * dispatches what was seen. Beacon region enter and exit go to the monitoring listener; other
 * kinds of result have no listener and are dropped.
 */
public class ScanService implements RegionListener, ScanResultListener, PacketProcessor.Listener {

    /** How often the packets seen are dispatched (batched results are flushed first). */
    static final long CYCLE_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Main looper, so the cycle and everything it dispatches run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Scanner scanner;
    private final PacketProcessor processor;
    private final ScanController controller;
    private BeaconManager.MonitoringListener monitoringListener;
    private boolean scanning;

    /**
     * Flushes first so results the scanner holds back in a batch count in this cycle. Once the
     * controller is inactive, the cycle is not posted again until startMonitoring.
     */
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            scanner.flushBatch();
            controller.dispatchScanResults();
            if (controller.isActive()) {
                startScan();
                handler.postDelayed(this, CYCLE_MILLIS);
            }
        }
    };

    ScanService(Context context) {
        // The scanner implementation depends on the platform version, and its results come back to
        // this object.
        scanner = new ScannerFactory().createScanner(Build.VERSION.SDK_INT, context, this);
        processor = new PacketProcessorFactory().create();
        processor.setListener(this);
        // This object is the RegionListener that receives enter and exit.
        controller = new ScanControllerFactory().create(new ListenerFactory().create(context), this, new Clock());
    }

    void setMonitoringListener(BeaconManager.MonitoringListener listener) {
        monitoringListener = listener;
    }

    void startMonitoring(BeaconRegion region) {
        // Adds the region to monitoring and to the scan filters.
        controller.addBeaconRegion(region);
        // Stopping first lets the restart use a scan request that includes the new region's
        // filters.
        scanner.stopScan();
        scanning = false;
        startScan();
        // Removed before posting, so repeated calls leave a single pending cycle, which starts a
        // full cycle later.
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, CYCLE_MILLIS);
    }

    /** Stops the cycle and the scanner; nothing more reaches the monitoring listener. */
    void stop() {
        handler.removeCallbacks(cycle);
        scanner.destroy();
        scanning = false;
    }

    /** Retried every cycle until the scanner starts, for example once Bluetooth is on. */
    private void startScan() {
        if (!scanning) {
            // The report delay is half a cycle (500 ms), so batched results arrive at least once
            // per cycle. A false return leaves scanning unset, and the next cycle tries again.
            scanning = scanner.startScan(new ScanRequest(controller.getScanStatus(), CYCLE_MILLIS / 2));
        }
    }

    @Override
    public void onScanResult(BluetoothDevice device, int rssi, AdvertisementData data, long elapsedMs) {
        processor.accept(new ScanEvent(device, rssi, data, elapsedMs));
    }

    @Override
    public void onScanFailed(int errorCode) {
        SdkLogger.logErrorMessage("Scan failed: " + errorCode);
        // Clearing the flag makes the next cycle start the scanner again.
        scanning = false;
    }

    @Override
    public void onBatchFinished() {
        // packets are dispatched once per cycle, not per batch
    }

    @Override
    public void onPacket(BasePacket packet, long scanTimeMillis) {
        // Only recorded here; the packet is dispatched at the next cycle.
        controller.recordSighting(packet, scanTimeMillis);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onEntered(Region region, List<? extends BasePacket> beacons) {
        // Other region kinds and a missing listener drop the event.
        if (monitoringListener != null && region instanceof BeaconRegion) {
            // The cast is not checked; the list is taken to hold IBeaconDevice for a BeaconRegion.
            monitoringListener.onEnteredRegion((BeaconRegion) region, (List<IBeaconDevice>) beacons);
        }
    }

    @Override
    public void onExited(Region region, List<? extends BasePacket> beacons) {
        if (monitoringListener != null && region instanceof BeaconRegion) {
            // The exit list is not passed on.
            monitoringListener.onExitedRegion((BeaconRegion) region);
        }
    }

    /**
     * Ranging results are dropped.
     */
    @Override
    public void onRanged(Region region, List<? extends BasePacket> beacons) {
    }

    /**
     * Updates of this and the following kinds are received but discarded.
     */
    public void updateEddystones(List<EddystoneDevice> eddystones) {
    }

    public void updateNearables(List<NearablePacket> nearables) {
    }

    public void updateTelemetry(List<EstimoteTelemetryPacket> telemetry) {
    }

    public void updateLocations(List<LocationPacket> locations) {
    }

    public void updateMirrors(List<MirrorPacket> mirrors) {
    }

    public void updateConfigurableDevices(List<ConfigurableDevice> devices) {
    }
}
