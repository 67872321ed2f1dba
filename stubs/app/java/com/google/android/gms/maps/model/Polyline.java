// Stand-in for Google Play services maps: com.google.android.gms.maps.model.Polyline,
// written from the app's calls; not the real library. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A polyline placed on a map by {@code GoogleMap.addPolyline}. */
public final class Polyline {

    private final List<LatLng> points;
    private final List<Polyline> owner;

    /**
     * Stand-in plumbing (the real constructor is internal): {@code GoogleMap.addPolyline} makes
     * polylines this way. {@code owner} is the map's polyline list that {@link #remove()} takes
     * this polyline out of; it may be null.
     */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.points = new ArrayList<LatLng>(options.getPoints());
        this.owner = owner;
    }

    /** A copy of the vertices, as in the real class. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    /** Takes the polyline off its map. */
    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }
}
