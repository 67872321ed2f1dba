package com.estimote.coresdk.service;

import android.content.Context;

import com.estimote.coresdk.common.config.SdkConfig;
import com.estimote.coresdk.common.util.Preconditions;
import com.estimote.coresdk.model.IBeaconDevice;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;

import java.util.List;

/**
 * The beacon manager the app uses: a(n) connects to the scanning hub and then calls back,
 * a(a_3) sets the monitoring listener, a(region) starts monitoring a region and b() disconnects.
 * The SDK's context is taken from this one's; no app id or token is set, so nothing is sent to
 * the cloud.
 */
public class a_2 {

    /** Monitoring listener: a(region, beacons) on enter, a(region) on exit. */
    public interface a_3 {
        void a(BeaconRegion region, List<IBeaconDevice> beacons);

        void a(BeaconRegion region);
    }

    /** Called once the hub is ready. */
    public interface n {
        void a();
    }

    private final Context context;
    private ScanService scanService;
    private a_3 monitoringListener;

    public a_2(Context context) {
        this.context = context.getApplicationContext();
        SdkConfig.setContext(this.context);
    }

    public void a(a_3 listener) {
        monitoringListener = listener;
        if (scanService != null) {
            scanService.setMonitoringListener(listener);
        }
    }

    public void a(n callback) {
        if (scanService == null) {
            scanService = new ScanService(context);
            scanService.setMonitoringListener(monitoringListener);
        }
        callback.a();
    }

    /** Disconnects from the scanning hub, which stops scanning. */
    public void b() {
        if (scanService != null) {
            scanService.stop();
            scanService = null;
        }
    }

    public void a(BeaconRegion region) {
        Preconditions.requireNonNull(scanService, "Connect with a(n) before monitoring");
        scanService.startMonitoring(region);
    }
}
