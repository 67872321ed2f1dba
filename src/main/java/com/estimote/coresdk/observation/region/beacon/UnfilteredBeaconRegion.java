package com.estimote.coresdk.observation.region.beacon;

import java.util.UUID;

/**
 * A beacon region that gets no manufacturer-data hardware filter, so the scan is not narrowed to
 * its UUID; it still matches beacons in software like any region.
 */
public class UnfilteredBeaconRegion extends BeaconRegion {

    /**
     * equals compares getClass, so an unfiltered region never equals a plain BeaconRegion with the
     * same fields.
     */
    public UnfilteredBeaconRegion(String identifier, UUID proximityUuid, Integer major, Integer minor) {
        super(identifier, proximityUuid, major, minor);
    }
}
