/*
 * Holds the default beacon UUID and passes the secure check to SecureUuidChecker.
 */
package com.estimote.coresdk.scanning.util;

import com.estimote.coresdk.model.IBeaconDevice;
import com.estimote.coresdk.scanning.identity.SecureUuidChecker;

import java.util.UUID;

public class ProximityUuids {

    /** The UUID beacons broadcast out of the box. */
    public static final UUID DEFAULT_UUID = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");

    /**
     * Delegates, so the result follows that class's UUID set.
     */
    public static boolean isSecure(IBeaconDevice device) {
        return SecureUuidChecker.isSecureUuid(device);
    }
}
