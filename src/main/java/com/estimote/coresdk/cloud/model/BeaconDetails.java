package com.estimote.coresdk.cloud.model;

/**
 * A device's state as read from or sent to the cloud. Unset fields stay null and are left out of
 * the request body.
 */
public class BeaconDetails {

    public String identifier;
    /**
     * Boolean rather than boolean, so an unset flag can stay null.
     */
    public Boolean temperatureZero;
    public Boolean accelerationZero;
    public BeaconColor color;
    public NearableType nearableType;
}
