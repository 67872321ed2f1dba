// Stand-in for Google Play services maps: com.google.android.gms.maps.model.BitmapDescriptor,
// written from the app's calls; not the real library. Nothing is rendered: it only names the image.
package com.google.android.gms.maps.model;

/** An image for a marker icon; made by {@link BitmapDescriptorFactory}. */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{resourceId=0x" + Integer.toHexString(resourceId) + "}";
    }
}
