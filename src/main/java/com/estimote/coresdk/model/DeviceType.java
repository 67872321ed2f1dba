package com.estimote.coresdk.model;

/**
 * Types of configurable devices
 */
public enum DeviceType {
    /**
     * ConfigurableDevice parcels these values by ordinal, so new constants go at the end.
     */
    LOCATION_BEACON,

    PROXIMITY_BEACON,

    NEARABLE
}
