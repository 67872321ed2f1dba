// Stand-in for Google Play services maps: com.google.android.gms.maps.MapsInitializer,
// written from the app's calls; not the real library. There is nothing to initialise.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Always succeeds; returns 0 (ConnectionResult.SUCCESS), as the real method does when maps are available. */
    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        return 0;
    }
}
