// Stand-in for Google Play services maps: com.google.android.gms.maps.model.Marker,
// written from the app's calls; not the real library. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker placed on a map by {@code GoogleMap.addMarker}. */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final List<Marker> owner;

    /**
     * Stand-in plumbing (the real constructor is internal): {@code GoogleMap.addMarker} makes
     * markers this way. {@code owner} is the map's marker list that {@link #remove()} takes
     * this marker out of; it may be null.
     */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** Takes the marker off its map. */
    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }
}
