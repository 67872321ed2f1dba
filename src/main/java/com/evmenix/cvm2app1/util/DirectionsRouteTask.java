/*
 * Draws a route between two positions on a map. The constructor starts a background task at once.
 * The task builds a directions request URL, fetches and parses it with DirectionsFetcher off the
 * main thread, then adds the origin and destination markers, the route polyline and a camera move
 * on the main thread. Fields set in the constructor are read by the inner task, and routePolyline
 * holds the drawn line so a later load can remove it.
 */
package com.evmenix.cvm2app1.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import et.ethiotelecom.mobilebooking.R;

import java.util.ArrayList;
import java.util.List;

public class DirectionsRouteTask {

  private Context context;
  private GoogleMap map;
  private Polyline routePolyline;
  private LatLng origin;
  private LatLng destination;
  private String originTitle;
  private String destinationTitle;

  public DirectionsRouteTask(Context mapViewContext, GoogleMap map,
      LatLng origin, LatLng destination, String originTitle, String destinationTitle) {
    this.context = mapViewContext;
    this.map = map;
    this.origin = origin;
    this.destination = destination;
    this.originTitle = originTitle;
    this.destinationTitle = destinationTitle;
    // Loading starts as part of construction, so every field the task reads must be assigned
    // before this call.
    loadRoute();
  }

  private void loadRoute() {
    RouteLoadTask loadTask = new RouteLoadTask();
    loadTask.execute();
  }

  private class RouteLoadTask extends AsyncTask<Void, Void, Void> {

    private PolylineOptions drawnPolyline;
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

    /**
     * The earlier route line is removed here and again in onPreExecute.
     */
    public RouteLoadTask() {
      super();
      if (routePolyline != null) {
        routePolyline.remove();
      }
    }

    /**
     * Builds the request with the origin and destination as latitude,longitude pairs, driving mode
     * and the API key from string resources.
     */
    private DirectionsRoute fetchRoute(LatLng origin, LatLng destination) {
      StringBuffer urlBuffer = new StringBuffer(
          "https://maps.google.com/maps/api/directions/json?")
          .append("origin=")
          .append(origin.latitude)
          .append(',')
          .append(origin.longitude)
          .append("&destination=")
          .append(destination.latitude)
          .append(',')
          .append(destination.longitude)
          .append("&mode=driving")
          .append("&sensor=true")
          .append("&key=").append(context.getString(R.string.google_api_key));

      return new DirectionsFetcher(urlBuffer.toString()).fetch();
    }

    /**
     * Runs off the main thread; it only prepares the polyline options and bounds, and any failure
     * leaves drawnPolyline null.
     */
    @Override
    protected Void doInBackground(Void... params) {
      try {
        DirectionsRoute route = fetchRoute(origin, destination);
        if (route != null) {
          // The origin and destination are added around the decoded points so the line reaches
          // both markers.
          List<LatLng> routePoints = new ArrayList<>();
          routePoints.add(origin);
          routePoints.addAll(route.getPoints());
          routePoints.add(destination);
          drawnPolyline = new PolylineOptions();
          drawnPolyline.addAll(routePoints);
          drawnPolyline
              .color(context.getResources().getColor(R.color.RouteColor));

          for (LatLng point : routePoints) {
            boundsBuilder.include(point);
          }
        }
      } catch (Resources.NotFoundException exception) {
        exception.printStackTrace();
      } catch (Exception exception) {
        exception.printStackTrace();
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void param) {
      super.onPostExecute(param);
      // Markers are added whenever the map exists, even if no route was found. Each title is
      // prefixed with U+200E, the left-to-right mark.
      if (map != null) {
        // Draw starting and ending pins
        map.addMarker(new MarkerOptions()
            .position(origin)
            .title("\u200E" + originTitle)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location_map_pin)));

        map.addMarker(new MarkerOptions()
            .position(destination)
                .title("\u200E" + destinationTitle)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)));
      }

      // Checking for points also ensures boundsBuilder has at least one point, since
      // LatLngBounds.Builder.build throws when nothing was included.
      if (map != null && drawnPolyline != null && drawnPolyline.getPoints() != null
          && drawnPolyline.getPoints().size() > 0) {
        // Camera fit uses a 400 by 400 pixel area with 50 pixels of padding.
        routePolyline = map.addPolyline(drawnPolyline);

        // Fit the camera bounds to the route
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 400, 400, 50));
      }
    }

    @Override
    protected void onPreExecute() {
      // remove previously drawn route
      if (routePolyline != null) {
        routePolyline.remove();
      }

      super.onPreExecute();
    }
  }
}
