// Stand-in for Google Play services location: com.google.android.gms.location.LocationSettingsStates,
// written from the app's calls; not the real library. The app only reads it into a variable.
package com.google.android.gms.location;

/** The state of the device's location settings, part of a {@link LocationSettingsResult}. */
public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
