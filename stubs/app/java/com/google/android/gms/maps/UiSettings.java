// Stand-in for Google Play services maps: com.google.android.gms.maps.UiSettings,
// written from the app's calls; not the real library. It only keeps the flags.
package com.google.android.gms.maps;

/** The map's UI switches; obtained from {@link GoogleMap#getUiSettings()}. */
public final class UiSettings {

    private boolean myLocationButtonEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
