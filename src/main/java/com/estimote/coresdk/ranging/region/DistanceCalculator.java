package com.estimote.coresdk.ranging.region;

import com.estimote.coresdk.proximity.Proximity;

/**
 * Distance from signal strength by the free-space path-loss model, where measuredPower is the
 * RSSI at one metre.
 */
public class DistanceCalculator {

    public static double calculateDistance(int rssi, int measuredPower) {
        // Path-loss exponent 2: with measuredPower -59, an RSSI of -79 gives 10 m and an RSSI of
        // -59 gives 1 m.
        return Math.pow(10.0, (measuredPower - rssi) / 20.0);
    }

    /** Under 0.5 m is IMMEDIATE, under 3 m NEAR, beyond that FAR. */
    public static Proximity proximityOf(int rssi, int measuredPower) {
        double distance = calculateDistance(rssi, measuredPower);
        return distance < 0.5 ? Proximity.IMMEDIATE : distance < 3.0 ? Proximity.NEAR : Proximity.FAR;
    }
}
