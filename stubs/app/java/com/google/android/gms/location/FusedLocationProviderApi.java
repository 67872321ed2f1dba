// Stand-in for Google Play services location: com.google.android.gms.location.FusedLocationProviderApi,
// written from the app's calls; not the real library. Implemented by LocationManagerFusedApi,
// which hands on to android.location.LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** Reached through {@link LocationServices#FusedLocationApi}. */
public interface FusedLocationProviderApi {

    /**
     * Registers {@code listener} (replacing an earlier registration of it) with LocationManager's
     * GPS and network providers, whichever exist, on the main looper; every fix they report is
     * passed on to {@code listener.onLocationChanged}. The newest last-known fix of those
     * providers, if any, is also delivered, in a message posted on the main looper.
     *
     * @throws IllegalStateException when {@code client} is not connected (as the real API does)
     * @throws SecurityException when LocationManager refuses for lack of a location permission
     */
    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener);

    /**
     * Unregisters {@code listener} from LocationManager.
     *
     * @throws IllegalStateException when {@code client} is not connected (as the real API does)
     */
    PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
