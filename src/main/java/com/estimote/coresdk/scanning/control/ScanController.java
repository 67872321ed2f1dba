package com.estimote.coresdk.scanning.control;

import com.estimote.coresdk.model.BasePacket;
import com.estimote.coresdk.model.PacketType;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.mirror.ranging.MirrorRegion;
import com.estimote.coresdk.scanning.bluetooth.filters.FilterSet;
import com.estimote.coresdk.scanning.scheduling.ScanResult;

/**
 * Manages processing of detected packets for ranging, monitoring and packet type filters.
 */
public interface ScanController {

    /**
     * Called when a scan period times out; the argument is the duplicate-ignore threshold in
     * effect.
     */
    void onTimeout(long ignoreDuplicateThreshold);

    void onScanResult(ScanResult scanResult);

    boolean hasConfigurableDevices();

    boolean hasActiveRanging();

    boolean hasActiveMonitoring();

    boolean isActive();

    /**
     * @return the {@link FilterSet} built from the currently registered filters.
     */
    FilterSet getScanStatus();

    void onStop();

    /**
     * Processes the collected scan results.
     */
    void dispatchScanResults();

    /**
     * Records one packet with the time it was seen, for later dispatch and range tracking.
     */
    void recordSighting(BasePacket packet, long scanDate);

    void addFilter(PacketType packetType);

    void removeFilter(PacketType packetType);

    void addBeaconRegion(BeaconRegion region);

    void removeBeaconRegion(BeaconRegion region);

    void addMirrorRegion(MirrorRegion region);

    void removeMirrorRegion(MirrorRegion region);

    /**
     * Stops monitoring the region with this key.
     */
    void removeMonitoredRegion(String key);

    /**
     * Stops ranging the region with this key.
     */
    void removeRangedRegion(String key);

}
