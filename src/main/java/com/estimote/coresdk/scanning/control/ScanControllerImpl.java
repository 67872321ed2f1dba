/*
 * Coordinates one scanning session. Packets are buffered in a PacketStore either in batches
 * through onScanResult or one at a time through recordSighting, which also feeds iBeacon and
 * Mirror packets straight into their range pools. dispatchScanResults then takes a snapshot of the
 * store and gives it first to every strategy in the StrategyRegistry, then to the ranging
 * callbacks and range pools for iBeacon and Mirror packets. Packet types and regions are tracked
 * twice, once in the dispatch or range objects and once in the FilterManager, whose FilterSet
 * getScanStatus returns.
 */
package com.estimote.coresdk.scanning.control;

import android.os.Build;

import com.estimote.coresdk.common.time.Clock;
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

class ScanControllerImpl implements ScanController {

    private final ScanService scanService;
    private final Clock clock;

    /**
     * Shared by both intake paths; its contents reach consumers only through the snapshot taken in
     * dispatchScanResults.
     */
    private final PacketStore packetStore;

    /**
     * Holds one strategy per registered packet type; addFilter and removeFilter keep it in step
     * with filterState.
     */
    private final ScanRegistry dispatcher;

    /**
     * Range pools: filled by addBeaconRegion and addMirrorRegion, emptied by
     * removeMonitoredRegion, and read by hasActiveMonitoring and hasActiveFilters.
     */
    private final RangePool<BeaconRangeTracker, IBeaconDevice> iBeaconPool;
    private final RangePool<MirrorRangeTracker, MirrorPacket> mirrorPool;

    /**
     * Ranging callbacks: updated from every snapshot, emptied by region or by key, and read by
     * hasActiveRanging.
     */
    private final RangeCallbacks<BeaconRegion, IBeaconDevice> iBeaconCallbacks;
    private final RangeCallbacks<MirrorRegion, MirrorPacket> mirrorCallbacks;

    /**
     * Builds the scan filters; each add or remove of a packet type or region in this class is
     * repeated here.
     */
    private final FilterManager filterState;

    ScanControllerImpl(ProximityListener proximityListener, ScanService scanService,
                       Clock clock) {
        this.scanService = scanService;
        this.clock = clock;

        this.packetStore = new PacketStore();

        this.dispatcher = new StrategyRegistry(new StrategyFactory(), proximityListener);

        this.iBeaconPool = new BeaconRangeCache(this.clock, proximityListener);
        this.mirrorPool = new MirrorRangeCache(this.clock);

        this.iBeaconCallbacks = new BeaconRangeManager(proximityListener);
        this.mirrorCallbacks = new MirrorRangeManager();

        // The FilterManager implementation is chosen from the running Android API level.
        this.filterState = new FilterManagerFactory().createManager(Build.VERSION.SDK_INT, new FilterFactoryImpl());
    }

    @Override
    public void onTimeout(long ignoreDuplicateThreshold) {
        // do nothing
    }

    @Override
    public void recordSighting(BasePacket packet, long scanDate) {
        // Every packet is stored; only iBeacon and Mirror packets also update their pool at once,
        // while other types wait for dispatchScanResults.
        this.packetStore.record(packet, scanDate);

        if (packet instanceof IBeaconDevice) {
            this.iBeaconPool.update((IBeaconDevice) packet, this.scanService);
        } else if (packet instanceof MirrorPacket) {
            this.mirrorPool.update((MirrorPacket) packet, this.scanService);
        }
    }

    @Override
    public void addFilter(PacketType packetType) {
        // Registering a type that is already present replaces its strategy with a fresh one, which
        // drops any state the old one kept.
        this.dispatcher.register(packetType);

        this.filterState.addDeviceType(packetType);
    }

    @Override
    public void onScanResult(ScanResult scanResult) {
        this.packetStore.store(scanResult.packets);
    }

    @Override
    public void addBeaconRegion(BeaconRegion region) {
        // Each call wraps the region in a new tracker before adding it to the pool.
        this.iBeaconPool.add(new BeaconRangeTracker(region));

        this.filterState.addBeaconRegion(region);
    }

    @Override
    public void addMirrorRegion(MirrorRegion region) {
        this.mirrorPool.add(new MirrorRangeTracker(region));

        this.filterState.addMirrorRegion(region);
    }

    @Override
    public void removeMonitoredRegion(String key) {
        // The key is removed from both pools because it may name a region of either kind.
        this.iBeaconPool.remove(key);
        this.mirrorPool.remove(key);

        // call at the end:
        if (!this.hasActiveFilters()) {
            // The key's filter is dropped only when neither pool holds a region any longer; the
            // check comes after both removals so it sees the updated pools.
            this.filterState.removeByKey(key);
        }
    }

    @Override
    public boolean hasConfigurableDevices() {
        return this.dispatcher.hasStrategies();
    }

    @Override
    public void removeBeaconRegion(BeaconRegion region) {
        this.iBeaconCallbacks.remove(region);

        // The filter is removed by the region identifier, the same key that removeMonitoredRegion
        // and removeRangedRegion take.
        this.filterState.removeByKey(region.getIdentifier());
    }

    @Override
    public void removeMirrorRegion(MirrorRegion region) {
        this.mirrorCallbacks.remove(region);

        this.filterState.removeByKey(region.getIdentifier());
    }

    @Override
    public void removeFilter(PacketType packetType) {
        this.dispatcher.unregister(packetType);

        this.filterState.removeDeviceType(packetType);
    }

    @Override
    public void removeRangedRegion(String key) {
        this.iBeaconCallbacks.remove(key);
        this.mirrorCallbacks.remove(key);

        // call at the end:
        if (!this.hasActiveRanging()) {
            // As with monitoring, the filter goes only when no ranging region of either kind
            // remains.
            this.filterState.removeByKey(key);
        }
    }

    @Override
    public boolean hasActiveMonitoring() {
        // Uses the pools' isActive, a separate query from the hasRegions check in
        // hasActiveFilters.
        return this.iBeaconPool.isActive() || this.mirrorPool.isActive();
    }

    @Override
    public boolean hasActiveRanging() {
        return this.iBeaconCallbacks.hasRegions() || this.mirrorCallbacks.hasRegions();
    }

    public boolean hasActiveFilters() {
        return this.iBeaconPool.hasRegions() || this.mirrorPool.hasRegions();
    }

    @Override
    public boolean isActive() {
        // Monitored regions, ranging regions or any registered strategy keep the controller
        // active; hasActiveMonitoring is not consulted here.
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
        // The snapshot is taken at the injected clock's elapsed-realtime reading.
        final PacketSnapshot results = this.packetStore.takeSnapshot(this.clock.getElapsedRealtime());

        // Strategies run first on the whole snapshot; the iBeacon and Mirror lists below come from
        // the same snapshot, so every consumer sees the same packets.
        this.dispatcher.dispatch(results, this.scanService);

        final List<IBeaconDevice> iBeaconDevices = results.getPackets(PacketType.IBEACON);

        // Ranging callbacks get the iBeacon list before the range pool does.
        this.iBeaconCallbacks.update(iBeaconDevices, this.scanService);
        this.iBeaconPool.update(iBeaconDevices, this.scanService);

        final List<MirrorPacket> mirrors = results.getPackets(PacketType.MIRROR);

        this.mirrorCallbacks.update(mirrors, this.scanService);
        this.mirrorPool.update(mirrors, this.scanService);
    }

}
