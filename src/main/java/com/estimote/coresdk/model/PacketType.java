package com.estimote.coresdk.model;

import com.estimote.coresdk.common.util.Preconditions;

/**
 * Enum mapping packet types and packet type strings. Implementation of {@link BasePacket} class is based on
 * packet type. For example for ESTIMOTE_TELEMETRY new instance of {@link EstimoteTelemetryPacket} should be created
 * and configured
 */
public enum PacketType {
    /**
     * The typeName strings appear in parcels and in packet keys. Changing one breaks decoding of
     * stored parcels and alters keys.
     */
    ESTIMOTE_DEFAULT("EST_DEFAULT"),
    EDDYSTONE_GENERAL("EDDYSTONE_GENERAL"),
    EDDYSTONE_UID("EDDYSTONE_UID"),
    EDDYSTONE_URL("EDDYSTONE_URL"),
    EDDYSTONE_TELEMETRY("EDDYSTONE_TELEMETRY"),
    EDDYSTONE_EID("EDDYSTONE_EID"),
    NEARABLE("EST_NEARABLE"),
    IBEACON("IBEACON"),
    ESTIMOTE_LOCATION("EST_LOCATION"),
    ESTIMOTE_TELEMETRY("EST_TELEMETRY"),
    MIRROR("EST_MIRROR"),
    CONFIGURABLE_DEVICE("EST_CONFIGURABLE"),
    UNKNOWN("UNKNOWN");

    public final String typeName;

    PacketType(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Matches on typeName, not the constant name. "EST_NEARABLE" gives NEARABLE, while "NEARABLE"
     * gives UNKNOWN. A null argument is rejected.
     */
    public static PacketType fromName(String str) {
        Preconditions.requireNonNull(str, "packet type string == null");
        for (PacketType packetType : PacketType.values()) {
            if (str.equals(packetType.typeName)) {
                return packetType;
            }
        }
        return PacketType.UNKNOWN;
    }

    @Override
    public String toString() {
        return typeName;
    }
}
