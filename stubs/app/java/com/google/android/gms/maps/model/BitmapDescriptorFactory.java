// Stand-in for Google Play services maps: com.google.android.gms.maps.model.BitmapDescriptorFactory,
// written from the app's calls; not the real library.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** A descriptor for a drawable resource; the resource is not loaded. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
