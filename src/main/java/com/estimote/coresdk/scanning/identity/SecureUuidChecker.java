package com.estimote.coresdk.scanning.identity;

import com.estimote.coresdk.model.IBeaconDevice;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * Tells beacons whose UUID must be resolved through the cloud. No secure UUID is named anywhere
 * in this code, so the set is empty and every beacon is taken as it is.
 */
public class SecureUuidChecker {

    private static final Set<UUID> SECURE_UUIDS = Collections.emptySet();

    public static boolean isSecureUuid(IBeaconDevice device) {
        // Always false while the set is empty, including for a device whose UUID is null.
        return SECURE_UUIDS.contains(device.getProximityUUID());
    }
}
