/*
 * Conditional broadcasting modes; BeaconInfoSettings parcels them by ordinal, so constant order
 * matters.
 */
package com.estimote.coresdk.cloud.model;

public enum ConditionalBroadcasting {
    OFF,
    FLIP_TO_SLEEP,
    MOTION_ONLY
}
