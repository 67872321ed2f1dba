// Stand-in for Google Play services location: com.google.android.gms.location.LocationSettingsRequest
// (+ Builder), written from the app's calls; not the real library. The stand-in SettingsApi
// only looks at LocationManager, so the request keeps nothing.
package com.google.android.gms.location;

/** The location requests whose settings {@link SettingsApi#checkLocationSettings} checks. */
public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
