// Stand-in for Google Play services location: com.google.android.gms.location.SettingsApi,
// written from the app's calls; not the real library. Implemented by LocationManagerSettingsApi.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/** Reached through {@link LocationServices#SettingsApi}. */
public interface SettingsApi {

    /**
     * Status SUCCESS when the GPS or network provider is enabled in LocationManager, else
     * RESOLUTION_REQUIRED (SETTINGS_CHANGE_UNAVAILABLE when there is no LocationManager).
     * The result is worked out and delivered in a message posted on the main looper.
     */
    PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest locationSettingsRequest);
}
