// Stand-in for Google Play services maps: com.google.android.gms.maps.GoogleMap,
// written from the app's calls and the public API reference; not the real library.
// Nothing is rendered: the map keeps the markers, polylines, camera position, map type and
// settings it is given, so that they can be read back. getMarkers(), getPolylines() and
// performInfoWindowClick(Marker) are additions for tests; the real class has no such members.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The map of a {@link MapFragment}; handed out by {@link MapFragment#getMapAsync}. */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Highest zoom used when fitting bounds. */
    private static final float MAX_ZOOM = 21f;

    /** Called when a marker's info window is clicked. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Called once the map has finished loading. */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private OnInfoWindowClickListener infoWindowClickListener;
    private View view;

    GoogleMap() {
    }

    /** The MapFragment's view; its size is used by {@link CameraUpdateFactory#newLatLngBounds(LatLngBounds, int)}. */
    void setView(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = apply(update);
    }

    /** Moves at once; there is no animation. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = apply(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * Nothing needs loading here, so the callback is called once, in a message posted on the
     * main looper.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /** Test addition: the markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** Test addition: the polylines now on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<Polyline>(polylines));
    }

    /**
     * Test addition: acts as if the user clicked {@code marker}'s info window, calling the
     * registered {@link OnInfoWindowClickListener} (if any) at once.
     */
    public void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    private CameraPosition apply(CameraUpdate update) {
        if (update.bounds == null) {
            return new CameraPosition(update.target, update.zoom, 0f, 0f);
        }
        int width = update.width;
        int height = update.height;
        if (width <= 0 || height <= 0) {
            width = view != null ? view.getWidth() : 0;
            height = view != null ? view.getHeight() : 0;
        }
        float density = view != null ? view.getResources().getDisplayMetrics().density : 1f;
        float zoom = fitZoom(update.bounds, width / density, height / density,
                update.padding / density);
        return new CameraPosition(update.bounds.getCenter(),
                Float.isNaN(zoom) ? cameraPosition.zoom : zoom, 0f, 0f);
    }

    /**
     * The highest zoom at which the bounds fit the box (in dp, the world being 256 dp wide at
     * zoom 0); NaN when the box has no size (the real map throws then; this one keeps the zoom).
     */
    private static float fitZoom(LatLngBounds bounds, float width, float height, float padding) {
        double w = width - 2 * padding;
        double h = height - 2 * padding;
        if (w <= 0 || h <= 0) {
            return Float.NaN;
        }
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double latFraction = (mercatorY(bounds.northeast.latitude)
                - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double lngFraction = lngSpan / 360.0;
        double zoom = MAX_ZOOM;
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(h / 256.0 / latFraction));
        }
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2(w / 256.0 / lngFraction));
        }
        return (float) Math.max(0.0, zoom);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.max(-85.0511, Math.min(85.0511, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
