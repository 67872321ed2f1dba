// Stand-in for Google Play services maps: com.google.android.gms.maps.model.PolylineOptions,
// written from the app's calls and the public API reference; not the real library.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Describes a polyline for {@code GoogleMap.addPolyline}. The colour is not kept (nothing is drawn). */
public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions() {
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    /** The live list of vertices, as in the real class. */
    public List<LatLng> getPoints() {
        return points;
    }
}
