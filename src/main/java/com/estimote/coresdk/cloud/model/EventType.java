package com.estimote.coresdk.cloud.model;

/**
 * The range of a reported sighting; {@link #value} is what the event store keeps.
 */
public enum EventType {
    IMMEDIATE,
    NEAR,
    FAR,
    UNKNOWN;

    public final String value = name().toLowerCase(java.util.Locale.US);

    /** An unrecognised or null value gives UNKNOWN. */
    public static EventType fromValue(String value) {
        for (EventType type : values()) {
            // The stored value is the receiver of equals, so a null argument matches nothing and
            // gives UNKNOWN.
            if (type.value.equals(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
