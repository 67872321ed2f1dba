// Stand-in for Google Play services location: com.google.android.gms.location.LocationServices,
// written from the app's calls; not the real library.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>();

    public static final FusedLocationProviderApi FusedLocationApi = new LocationManagerFusedApi();

    public static final SettingsApi SettingsApi = new LocationManagerSettingsApi();

    private LocationServices() {
    }
}
