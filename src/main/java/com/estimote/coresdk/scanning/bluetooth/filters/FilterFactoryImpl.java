/*
 * Picks the scan filter provider for a beacon region, a mirror region or a packet type. Beacon
 * regions get byte-pattern filters only below Android N, and from N on they get a provider that
 * adds no filters.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.os.Build;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.mirror.ranging.MirrorRegion;
import com.estimote.coresdk.model.PacketType;

/**
 * Implementation of the {@link FilterFactory} which probes for proper filtering based
 * on Android API version.
 */
public class FilterFactoryImpl implements FilterFactory {

    @Override
    public ScanFilterProvider createFilter(BeaconRegion region) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new NullFilter();

        } else {
            return new BeaconRegionFilter(region);
        }
    }

    @Override
    public ScanFilterProvider createFilter(MirrorRegion region) {
        // The region is not used, so every mirror region gets the same service-data filter.
        return new MirrorFilter();
    }

    @Override
    public ScanFilterProvider createFilter(PacketType deviceType) {

        // Switching on a null packet type throws NullPointerException.
        switch (deviceType) {

            case EDDYSTONE_EID:
            case EDDYSTONE_GENERAL:
            case EDDYSTONE_TELEMETRY:
            case EDDYSTONE_UID:
            case EDDYSTONE_URL: {
                return new EddystoneFilter();
            }

            case ESTIMOTE_TELEMETRY:
            case ESTIMOTE_LOCATION: {
                // Uses the same service UUID as MirrorFilter but matches on the advertised UUID
                // list rather than on service data, so it accepts more packets.
                return new ServiceUuidFilter();
            }

            case MIRROR: {
                return new MirrorFilter();
            }

            case NEARABLE: {
                return new NearableFilter();
            }

            // Any other packet type adds no hardware filter.
            default: {
                return new NullFilter();
            }
        }
    }

}
