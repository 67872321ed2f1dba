/*
 * Exposes the default proximity UUID, taken from ProximityUuids.
 */
package com.estimote.coresdk.model.constants;

import com.estimote.coresdk.scanning.util.ProximityUuids;

import java.util.UUID;

public class BeaconConstants {

    public static final UUID DEFAULT_PROXIMITY_UUID = ProximityUuids.DEFAULT_UUID;
}
