// Stand-in for Google Play services maps: com.google.android.gms.maps.UiSettings,
// written from the app's calls; not the real library. Nothing is rendered, so the switches
// are not kept.
package com.google.android.gms.maps;

/** The map's UI switches; obtained from {@link GoogleMap#getUiSettings()}. */
public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
