// Part of the stand-in for Google Play services location; not a class of the real library.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** {@link SettingsApi} answered from LocationManager's provider states. */
final class LocationManagerSettingsApi implements SettingsApi {

    @Override
    public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client,
            LocationSettingsRequest locationSettingsRequest) {
        return new MainLooperPendingResult<LocationSettingsResult>() {
            @Override
            LocationSettingsResult compute() {
                LocationManager locationManager = (LocationManager) client.getContext()
                        .getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    return new LocationSettingsResult(
                            new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE),
                            new LocationSettingsStates());
                }
                // Unlike the real Settings API, which weighs the settings against the requests'
                // priorities, this stub ignores the request and reports success when either the
                // GPS or the network provider is enabled.
                boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                int code = gps || network
                        ? LocationSettingsStatusCodes.SUCCESS
                        : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
                return new LocationSettingsResult(new Status(code), new LocationSettingsStates());
            }
        };
    }
}
