package com.estimote.coresdk.service;

import android.content.Context;

import com.estimote.coresdk.common.config.SdkConfig;
import com.estimote.coresdk.common.util.Preconditions;
import com.estimote.coresdk.model.IBeaconDevice;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;

import java.util.List;

/**
 * The beacon manager the app uses: connect connects to the scanning hub and then calls back,
 * setMonitoringListener sets the monitoring listener, startMonitoring starts monitoring a region
 * and disconnect disconnects.
 * The SDK's context is taken from this one's; no app id or token is set, so nothing is sent to
 * the cloud.
 */
public class BeaconManager {

    /** Monitoring listener: onEnteredRegion on enter, onExitedRegion on exit. */
    public interface MonitoringListener {
        void onEnteredRegion(BeaconRegion region, List<IBeaconDevice> beacons);

        void onExitedRegion(BeaconRegion region);
    }

    /** Called once the hub is ready. */
    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private final Context context;
    private ScanService scanService;
    private MonitoringListener monitoringListener;

    public BeaconManager(Context context) {
        // Keeps the application context, so the manager holds no activity.
        this.context = context.getApplicationContext();
        // Set before any hub is created in connect.
        SdkConfig.setContext(this.context);
    }

    /**
     * May be called before connect; the stored listener is handed to the hub when it is created.
     */
    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
        if (scanService != null) {
            scanService.setMonitoringListener(listener);
        }
    }

    public void connect(ServiceReadyCallback callback) {
        // A second connect reuses the existing hub. The callback runs on every call, before
        // connect returns.
        if (scanService == null) {
            scanService = new ScanService(context);
            scanService.setMonitoringListener(monitoringListener);
        }
        callback.onServiceReady();
    }

    /** Disconnects from the scanning hub, which stops scanning. */
    public void disconnect() {
        if (scanService != null) {
            // The listener is kept and handed to a new hub on the next connect.
            scanService.stop();
            scanService = null;
        }
    }

    public void startMonitoring(BeaconRegion region) {
        // Throws before connect and after disconnect.
        Preconditions.requireNonNull(scanService, "Connect before monitoring");
        scanService.startMonitoring(region);
    }
}
