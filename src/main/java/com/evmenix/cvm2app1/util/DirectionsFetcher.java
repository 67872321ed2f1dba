/*
 * Fetches a driving route as JSON from a URL and turns the first route's first leg into a
 * DirectionsRoute. fetch reads the whole response through readStream and the stream from
 * UrlRequest.openStream. For each step it records the start point, distance and instructions, and
 * decodes the step polyline into points appended to the route. Any exception during fetching or
 * parsing makes fetch return null.
 */
package com.evmenix.cvm2app1.util;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectionsFetcher extends UrlRequest {

  private long durationSeconds;
  /**
   * Kept on the instance and copied into the route at the end of fetch; when no route is found
   * they keep their start values, with durationText empty.
   */
  private String durationText = "", distanceText;

  public DirectionsFetcher(String urlSpec) {
    super(urlSpec);
  }

  /**
   * Joins the lines without separators. A read error is ignored and whatever was read before it is
   * returned, and the stream is always closed.
   */
  private static String readStream(InputStream in) throws Exception {
    BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
    StringBuilder builder = new StringBuilder();
    String line;

    try {
      while ((line = bufReader.readLine()) != null) {
        builder.append(line);
      }
    } catch (IOException e) {
    } finally {
      try {
        in.close();
      } catch (IOException ioe) {
      }
    }
    return builder.toString();
  }

  // Decodes a polyline given in the encoded polyline format of the directions service
  private List<LatLng> decodePolyline(String encoded) {
    List<LatLng> poly = new LinkedList<>();
    int len = encoded.length();
    int index = 0, lat = 0, lng = 0;

    // Each pass reads one latitude delta and one longitude delta, and both are added to running
    // totals.
    while (index < len) {
      int b, shift = 0, result = 0;
      do {
        // Characters are offset by 63; each one gives 5 data bits, and the 0x20 bit marks that
        // another chunk follows.
        b = encoded.charAt(index++) - 63;
        result |= (b & 0x1f) << shift;
        shift += 5;
      } while (b >= 0x20);

      // The low bit holds the sign: a result of 4 gives +2 and 3 gives ~1, which is -2.
      int dlat = ((result & 1) != 0 ? ~(result >> 1) : result >> 1);
      lat += dlat;

      shift = 0;
      result = 0;

      do {
        b = encoded.charAt(index++) - 63;
        result |= (b & 0x1f) << shift;
        shift += 5;
      } while (b >= 0x20);

      int dlng = ((result & 1) != 0 ? ~(result >> 1) : result >> 1);
      lng += dlng;

      // Totals are in hundred-thousandths of a degree, so 3850000 becomes 38.5.
      poly.add(new LatLng(lat / 1e5, lng / 1e5));
    }

    return poly;
  }

  public DirectionsRoute fetch() {
    DirectionsRoute route = null;

    try {
      // Parse the JSON
      String json = readStream(openStream());
      JSONObject jsonObject = new JSONObject(json);
      route = new DirectionsRoute();
      // One step object is filled on each iteration, and copy is called at addStep so every list
      // entry keeps its own values.
      DirectionsStep step = new DirectionsStep();
      JSONObject legJson;
      JSONArray jsonRoutes = jsonObject.getJSONArray("routes");

      if (jsonRoutes.length() > 0) {
        JSONObject routeJson = jsonRoutes.getJSONObject(0);
        JSONArray legs = routeJson.getJSONArray("legs");

        // Only the first leg is read, so a route with waypoints would report only its first
        // segment.
        legJson = legs.getJSONObject(0);

        JSONArray steps = legJson.getJSONArray("steps");
        int numSteps = steps.length();

        route.setSummary(legJson.getString("start_address") + " to " +
            legJson.getString("end_address"));
        route.setCopyrights(routeJson.getString("copyrights"));
        route.setDistanceMeters(legJson
            .getJSONObject("distance").getInt("value"));
        durationText = legJson.getJSONObject("duration").getString("text");
        durationSeconds = legJson.getJSONObject("duration").getLong("value");
        // For an empty warnings array isNull(0) is true, so the warning is set only when a first
        // entry exists.
        if (!routeJson.getJSONArray("warnings").isNull(0)) {
          route.setWarning(routeJson.getJSONArray("warnings").getString(0));
        }

        for (int i = 0; i < numSteps; i++) {
          JSONObject stepJson = steps.getJSONObject(i);
          JSONObject loc = stepJson.getJSONObject("start_location");
          step.setLocation(new LatLng(loc.getDouble("lat"), loc.getDouble("lng")));
          step.setDistanceMeters(stepJson.getJSONObject("distance").getInt("value"));
          step.setInstructions(stepJson.getString("html_instructions")
              .replaceAll("<(.*?)*>", ""));
          route.addPoints(decodePolyline(stepJson.getJSONObject("polyline")
              .getString("points")));
          route.addStep(step.copy());
        }

        distanceText = legJson.getJSONObject("distance").getString("text");
      }

      // Reached even when routes is empty, which returns a route with no points or steps instead
      // of null.
      route.setDistanceText(distanceText);
      route.setDurationText(durationText);
      route.setDurationSeconds(durationSeconds);

    } catch (Exception e) {
      e.printStackTrace();
      route = null;
    }

    return route;
  }
}
