// Stand-in for Google Play services maps: com.google.android.gms.maps.MapFragment,
// written from the app's calls; not the real library. No map is rendered: the fragment's
// view is an empty FrameLayout, and its GoogleMap only keeps what it is given.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment holding one {@link GoogleMap}. It can be declared in a layout with
 * {@code <fragment android:name="com.google.android.gms.maps.MapFragment" .../>}.
 */
public class MapFragment extends Fragment {

    private GoogleMap map;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Hands this fragment's map (always the same instance) to {@code callback} in a message
     * posted on the main looper, as the real fragment does once its map is ready.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap readyMap = getMap();
        // This is posted even before onCreateView, whereas the real fragment waits for its map
        // view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        });
    }

    private GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
