// Stand-in for Google Play services maps: com.google.android.gms.maps.OnMapReadyCallback,
// written from the app's calls; not the real library.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
