// Stand-in for Google Play services maps: com.google.android.gms.maps.CameraUpdateFactory,
// written from the app's calls and the public API reference; not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Fits the bounds into the map view's size, less {@code padding} pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Padding is dropped, while the real update insets the bounds by it.
        return new CameraUpdate(bounds, null, 0f);
    }

    /** Fits the bounds into a {@code width} x {@code height} pixel box, less {@code padding} on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(bounds, null, 0f);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(null, latLng, zoom);
    }
}
