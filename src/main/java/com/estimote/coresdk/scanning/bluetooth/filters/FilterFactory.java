package com.estimote.coresdk.scanning.bluetooth.filters;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.mirror.ranging.MirrorRegion;
import com.estimote.coresdk.model.PacketType;

/**
 * Creates the {@link ScanFilterProvider} instances for different abstractions.
 */
public interface FilterFactory {

    /**
     * Returns the filter which probes for {@link BeaconRegion}
     */
    ScanFilterProvider createFilter(BeaconRegion region);

    /**
     * Returns the filter which probes for {@link MirrorRegion}
     */
    ScanFilterProvider createFilter(MirrorRegion region);

    /**
     * Returns the filter which probes for {@link PacketType}
     */
    ScanFilterProvider createFilter(PacketType deviceType);
}
