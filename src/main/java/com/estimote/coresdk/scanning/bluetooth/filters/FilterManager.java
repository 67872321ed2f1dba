package com.estimote.coresdk.scanning.bluetooth.filters;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.mirror.ranging.MirrorRegion;
import com.estimote.coresdk.model.PacketType;

/**
 * For simplification and generalizing purposes, the {@link FilterManager} uses and retains
 * {@link ScanFilterProvider} rather than ScanFilter.
 */
public interface FilterManager {

    /**
     * Adds given region to the set of filtered regions.
     */
    void addBeaconRegion(BeaconRegion region);

    /**
     * Adds given mirror region to the set of filtered regions.
     */
    void addMirrorRegion(MirrorRegion region);

    /**
     * Adds filtering for given device type.
     */
    void addDeviceType(PacketType deviceType);

    /**
     * Removes filters previously added under the given region identifier.
     */
    void removeByKey(String key);

    /**
     * Removes filter previously added under provided device type.
     */
    void removeDeviceType(PacketType deviceType);

    /**
     * Returns {@link FilterSet} containing all configured filters.
     */
    FilterSet buildFilterSet();
}
