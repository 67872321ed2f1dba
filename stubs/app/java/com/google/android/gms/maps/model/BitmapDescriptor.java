// Stand-in for Google Play services maps: com.google.android.gms.maps.model.BitmapDescriptor,
// written from the app's calls; not the real library. Nothing is rendered, so it holds nothing.
package com.google.android.gms.maps.model;

/** An image for a marker icon; made by {@link BitmapDescriptorFactory}. */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
