// Stand-in for Google Play services maps: com.google.android.gms.maps.model.MarkerOptions,
// written from the app's calls and the public API reference; not the real library.
package com.google.android.gms.maps.model;

/** Describes a marker for {@code GoogleMap.addMarker}. The icon is not kept (nothing is drawn). */
public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
