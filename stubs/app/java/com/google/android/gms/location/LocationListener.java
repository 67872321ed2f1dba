// Stand-in for Google Play services location: com.google.android.gms.location.LocationListener,
// written from the app's calls; not the real library.
package com.google.android.gms.location;

import android.location.Location;

/** Receives fixes requested through {@link FusedLocationProviderApi}. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
