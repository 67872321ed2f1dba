// Stand-in for Google Play services maps: com.google.android.gms.maps.model.Marker,
// written from the app's calls; not the real library. Nothing is drawn.
package com.google.android.gms.maps.model;

/** A marker placed on a map by {@code GoogleMap.addMarker}. */
public final class Marker {

    private final LatLng position;
    private final String title;

    /**
     * Stand-in plumbing (the real constructor is internal): {@code GoogleMap.addMarker} makes
     * markers this way.
     */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
