package com.estimote.coresdk.scanning.bluetooth.filters;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.mirror.ranging.MirrorRegion;
import com.estimote.coresdk.model.PacketType;

/**
 * An empty implementation of the {@link FilterManager} for devices which do not support BLE filtering in scan.<br/>
 * All methods do nothing.
 */
class EmptyFilterManager implements FilterManager {

    /**
     * Always empty, so scans on these devices run unfiltered.
     */
    @Override
    public FilterSet buildFilterSet() {
        return new FilterSet();
    }

    @Override
    public void addBeaconRegion(BeaconRegion region) {
        // no-op
    }

    @Override
    public void addMirrorRegion(MirrorRegion region) {
        // no-op
    }

    @Override
    public void addDeviceType(PacketType deviceType) {
        // no-op
    }

    @Override
    public void removeByKey(String key) {
        // no-op
    }

    @Override
    public void removeDeviceType(PacketType deviceType) {
        // no-op
    }
}
