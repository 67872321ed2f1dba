// Stand-in for Google Play services maps: com.google.android.gms.maps.CameraUpdate,
// written from the app's calls; not the real library. Made by CameraUpdateFactory and kept by
// GoogleMap.moveCamera/animateCamera; its fields are additions for tests.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: either bounds to fit or a target with a zoom. */
public final class CameraUpdate {
    public final LatLngBounds bounds;
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLngBounds bounds, LatLng target, float zoom) {
        this.bounds = bounds;
        this.target = target;
        this.zoom = zoom;
    }
}
