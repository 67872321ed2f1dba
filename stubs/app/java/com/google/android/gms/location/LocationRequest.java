// Stand-in for Google Play services location: com.google.android.gms.location.LocationRequest,
// written from the app's calls and the public API reference; not the real library.
package com.google.android.gms.location;

/**
 * Quality of service asked for location updates. The values are checked but not kept: the
 * stand-in FusedLocationProviderApi does not apply them.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        return this;
    }

    public LocationRequest setPriority(int priority) {
        // Any value is accepted here. The real class rejects unknown priorities.
        return this;
    }
}
