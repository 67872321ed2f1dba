package com.estimote.coresdk.scanning.control;

import android.os.Build;

import com.estimote.coresdk.common.time.SystemClock2;
import com.estimote.coresdk.model.BasePacket;
import com.estimote.coresdk.model.IBeaconDevice;
import com.estimote.coresdk.model.MirrorPacket;
import com.estimote.coresdk.model.PacketType;
import com.estimote.coresdk.proximity.range.RangeCallbacks;
import com.estimote.coresdk.proximity.range.RangePool;
import com.estimote.coresdk.proximity.range.beacon.BeaconRangeCache;
import com.estimote.coresdk.proximity.range.beacon.BeaconRangeManager;
import com.estimote.coresdk.proximity.range.beacon.BeaconRangeTracker;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.mirror.ranging.MirrorRangeCache;
import com.estimote.coresdk.mirror.ranging.MirrorRangeManager;
import com.estimote.coresdk.mirror.ranging.MirrorRangeTracker;
import com.estimote.coresdk.mirror.ranging.MirrorRegion;
import com.estimote.coresdk.scanning.dispatch.ScanRegistry;
import com.estimote.coresdk.scanning.dispatch.StrategyFactory;
import com.estimote.coresdk.scanning.dispatch.StrategyRegistry;
import com.estimote.coresdk.observation.analytics.tracking.ProximityListener;
import com.estimote.coresdk.proximity.scan.store.PacketSnapshot;
import com.estimote.coresdk.proximity.scan.store.PacketStore;
import com.estimote.coresdk.scanning.bluetooth.filters.FilterFactoryImpl;
import com.estimote.coresdk.scanning.bluetooth.filters.FilterManager;
import com.estimote.coresdk.scanning.bluetooth.filters.FilterManagerFactory;
import com.estimote.coresdk.scanning.bluetooth.filters.FilterSet;
import com.estimote.coresdk.scanning.scheduling.ScanResult;
import com.estimote.coresdk.service.ScanService;

import java.util.List;

/**
 * Routes packets to per-type strategies and iBeacon/mirror range pools, and keeps the scan filter
 * set in step with them.
 */
class ScanControllerImpl implements ScanController {

    private final ScanService scanService;
    private final SystemClock2 settings;

    private final PacketStore regionCache;

    private final ScanRegistry dispatcher;

    private final RangePool<BeaconRangeTracker, IBeaconDevice> iBeaconPool;
    private final RangePool<MirrorRangeTracker, MirrorPacket> eddystonePool;

    private final RangeCallbacks<BeaconRegion, IBeaconDevice> iBeaconCallbacks;
    private final RangeCallbacks<MirrorRegion, MirrorPacket> eddystoneCallbacks;

    private final FilterManager filterState;

    ScanControllerImpl(ProximityListener cacheLayer, ScanService scanService,
                       SystemClock2 settings) {
        this.scanService = scanService;
        this.settings = settings;

        this.regionCache = new PacketStore();

        this.dispatcher = new StrategyRegistry(new StrategyFactory(), cacheLayer);

        this.iBeaconPool = new BeaconRangeCache(this.settings, cacheLayer);
        this.eddystonePool = new MirrorRangeCache(this.settings);

        this.iBeaconCallbacks = new BeaconRangeManager(cacheLayer);
        this.eddystoneCallbacks = new MirrorRangeManager();

        // The filter manager is picked by Android API level, so the filter set it builds can
        // differ by device.
        this.filterState = new FilterManagerFactory().createManager(Build.VERSION.SDK_INT, new FilterFactoryImpl());
    }

    @Override
    public void onTimeout(long ignoreDuplicateThreshold) {
        // do nothing
    }

    @Override
    public void recordSighting(BasePacket packet, long scanDate) {
        // The packet is stored before the pools update, so the next snapshot includes it whatever
        // its type.
        this.regionCache.record(packet, scanDate);

        // Only iBeacon and mirror packets feed the range pools; other types reach listeners only
        // through dispatch.
        if (packet instanceof IBeaconDevice) {
            this.iBeaconPool.update((IBeaconDevice) packet, this.scanService);
        } else if (packet instanceof MirrorPacket) {
            this.eddystonePool.update((MirrorPacket) packet, this.scanService);
        }
    }

    @Override
    public void addFilter(PacketType packetType) {
        // Registering the same type again replaces its strategy, which drops any state that
        // strategy kept.
        this.dispatcher.register(packetType);

        this.filterState.addDeviceType(packetType);
    }

    @Override
    public void onScanResult(ScanResult scanResult) {
        this.regionCache.store(scanResult.packets);
    }

    @Override
    public void addEddystoneRegion(BeaconRegion range) {
        // Pairs a pool tracker with a filter entry; both must be removed together to keep the
        // filter set in step.
        this.iBeaconPool.add(new BeaconRangeTracker(range));

        this.filterState.addBeaconRegion(range);
    }

    @Override
    public void addMirrorRegion(MirrorRegion region) {
        this.eddystonePool.add(new MirrorRangeTracker(region));

        this.filterState.addMirrorRegion(region);
    }

    @Override
    public void addRegion(String key) {
        this.iBeaconPool.remove(key);
        this.eddystonePool.remove(key);

        // call at the end:
        if (!this.hasActiveFilters()) {
            this.filterState.removeByKey(key);
        }
    }

    @Override
    public boolean hasConfigurableDevices() {
        return this.dispatcher.hasStrategies();
    }

    @Override
    public void removeEddystoneRegion(BeaconRegion range) {
        this.iBeaconCallbacks.remove(range);

        this.filterState.removeByKey(range.getIdentifier());
    }

    @Override
    public void removeMirrorRegion(MirrorRegion region) {
        this.eddystoneCallbacks.remove(region);

        this.filterState.removeByKey(region.getIdentifier());
    }

    @Override
    public void removeFilter(PacketType packetType) {
        this.dispatcher.unregister(packetType);

        this.filterState.removeDeviceType(packetType);
    }

    @Override
    public void removeRegion(String key) {
        this.iBeaconCallbacks.remove(key);
        this.eddystoneCallbacks.remove(key);

        // call at the end:
        if (!this.hasActiveRanging()) {
            this.filterState.removeByKey(key);
        }
    }

    @Override
    public boolean hasActiveMonitoring() {
        // Monitoring counts as active when either pool reports active.
        return this.iBeaconPool.isActive() || this.eddystonePool.isActive();
    }

    @Override
    public boolean hasActiveRanging() {
        return this.iBeaconCallbacks.hasRegions() || this.eddystoneCallbacks.hasRegions();
    }

    public boolean hasActiveFilters() {
        return this.iBeaconPool.hasRegions() || this.eddystonePool.hasRegions();
    }

    @Override
    public boolean isActive() {
        // Scanning is needed while any pool region, any ranging region or any registered strategy
        // remains.
        return this.hasActiveFilters() || this.hasActiveRanging() || this.hasConfigurableDevices();
    }

    @Override
    public FilterSet getScanStatus() {
        return this.filterState.buildFilterSet();
    }

    @Override
    public void onStop() {
        // do nothing
    }

    @Override
    public void dispatchScanResults() {
        // The snapshot is taken at the clock's elapsed realtime, so all consumers below see the
        // same packet set.
        final PacketSnapshot results = this.regionCache.takeSnapshot(this.settings.getElapsedRealtime());

        // Strategies run first; each then hands its results to the scan service.
        this.dispatcher.dispatch(results, this.scanService);

        final List<IBeaconDevice> iBeaconDevices = results.getPackets(PacketType.IBEACON);

        // Callbacks update before the pools for each type, over the same lists from the snapshot.
        this.iBeaconCallbacks.update(iBeaconDevices, this.scanService);
        this.iBeaconPool.update(iBeaconDevices, this.scanService);

        final List<MirrorPacket> mirrors = results.getPackets(PacketType.MIRROR);

        this.eddystoneCallbacks.update(mirrors, this.scanService);
        this.eddystonePool.update(mirrors, this.scanService);
    }

}
