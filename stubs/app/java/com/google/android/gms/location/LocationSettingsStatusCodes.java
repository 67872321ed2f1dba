// Stand-in for Google Play services location: com.google.android.gms.location.LocationSettingsStatusCodes,
// written from the app's calls and the public API reference (same values); not the real library.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
