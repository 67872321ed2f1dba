/*
 * STANDS IN FOR: the Google Directions web service that util/DirectionsRouteTask fetches through
 * util/DirectionsFetcher (a plain URLConnection GET of
 * https://maps.google.com/maps/api/directions/json?origin=LAT,LNG&destination=LAT,LNG&mode=driving&sensor=true&key=KEY).
 *
 * install() routes that one URL, inside this JVM, to an answer computed here: a JVM-wide
 * URLStreamHandlerFactory for "https" that answers that host and path itself and hands every
 * other https URL to the JDK's own handler. The app is not changed. The answer has the shape
 * DirectionsFetcher reads (routes[0].legs[0] with start/end address, distance, duration, steps
 * with start_location, distance, html_instructions and an encoded polyline; routes[0].copyrights
 * and warnings): one straight step from origin to destination, its length by the haversine
 * formula and its duration at 30 km/h.
 *
 * URL.setURLStreamHandlerFactory can be set once per JVM; install() is idempotent (also across
 * Robolectric sandbox class loaders, through a system property) and returns false if some other
 * factory was set first.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DirectionsStandIn {

    public static final String HOST = "maps.google.com";
    public static final String PATH = "/maps/api/directions/json";
    private static final String INSTALLED = "stubserver.directions.installed";
    private static final double SPEED_M_PER_S = 30 / 3.6;

    /** An https URL made before the factory was set; it keeps the JDK's own https handler. */
    private static URL jdkHttps;

    private DirectionsStandIn() {
    }

    /** Routes the Directions URL to this stand-in for the rest of the JVM's life. */
    public static boolean install() {
        synchronized (System.getProperties()) {
            if ("true".equals(System.getProperty(INSTALLED))) return true;
            try {
                jdkHttps = new URL("https://localhost/");
                URL.setURLStreamHandlerFactory(p -> "https".equalsIgnoreCase(p) ? new Handler() : null);
            } catch (Error | MalformedURLException e) {
                System.out.println("[stub-directions] not installed: " + e);
                return false;
            }
            System.setProperty(INSTALLED, "true");
            return true;
        }
    }

    static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, null);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
            if (HOST.equalsIgnoreCase(u.getHost()) && PATH.equals(u.getPath())) return new Answer(u);
            URL real = new URL(jdkHttps, u.toExternalForm()); // same URL on the JDK's handler
            return proxy == null ? real.openConnection() : real.openConnection(proxy);
        }
    }

    /** A connection that never leaves the JVM. */
    static final class Answer extends HttpURLConnection {
        private byte[] body;

        Answer(URL u) {
            super(u);
        }

        @Override
        public void connect() {
            if (body == null) body = new Gson().toJson(directions(url.getQuery())).getBytes(StandardCharsets.UTF_8);
            connected = true;
            responseCode = 200;
            responseMessage = "OK";
        }

        @Override
        public InputStream getInputStream() {
            connect();
            return new ByteArrayInputStream(body);
        }

        @Override
        public int getResponseCode() {
            connect();
            return responseCode;
        }

        @Override
        public String getContentType() {
            return "application/json; charset=UTF-8";
        }

        @Override
        public int getContentLength() {
            connect();
            return body.length;
        }

        @Override
        public String getHeaderField(String name) {
            if ("Content-Type".equalsIgnoreCase(name)) return getContentType();
            if ("Content-Length".equalsIgnoreCase(name)) return Integer.toString(getContentLength());
            return null;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }

    /** The Directions reply for a query string (origin, destination, mode, key). */
    static JsonObject directions(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("routes", new JsonArray());
        // This is left empty. The real service gives one entry per origin, destination and
        // waypoint.
        reply.add("geocoded_waypoints", new JsonArray());
        double[] from = point(q.get("origin")), to = point(q.get("destination"));
        if (q.getOrDefault("key", "").isBlank()) {
            reply.addProperty("status", "REQUEST_DENIED");
            reply.addProperty("error_message", "The request is missing an API key.");
            return reply;
        }
        // Only "lat,lng" is read here. The real service also accepts addresses, which it geocodes.
        if (from == null || to == null) {
            reply.addProperty("status", "INVALID_REQUEST");
            reply.addProperty("error_message", "origin and destination must be given as lat,lng");
            return reply;
        }
        long metres = Math.round(StubServer.haversine(from[0], from[1], to[0], to[1]));
        // The speed is always 30 km/h, whatever mode is asked for. For example, 1500 m gives
        // round(1500 / 8.333...) = 180 s. The real service times each mode apart.
        long seconds = Math.round(metres / SPEED_M_PER_S);
        String polyline = encode(new double[][]{from, to});

        JsonObject step = new JsonObject();
        step.add("start_location", latLng(from));
        step.add("end_location", latLng(to));
        step.add("distance", valueText(metres, distanceText(metres)));
        step.add("duration", valueText(seconds, durationText(seconds)));
        step.addProperty("html_instructions", "Head straight to <b>" + place(to) + "</b>");
        JsonObject line = new JsonObject();
        line.addProperty("points", polyline);
        step.add("polyline", line);
        step.addProperty("travel_mode", q.getOrDefault("mode", "driving").toUpperCase(Locale.ROOT));
        JsonArray steps = new JsonArray();
        steps.add(step);

        JsonObject leg = new JsonObject();
        // This is the coordinates to five places, for example 12.3456789 gives "12.34568". The
        // real service gives a street address here.
        leg.addProperty("start_address", place(from));
        leg.addProperty("end_address", place(to));
        leg.add("start_location", latLng(from));
        leg.add("end_location", latLng(to));
        leg.add("distance", valueText(metres, distanceText(metres)));
        leg.add("duration", valueText(seconds, durationText(seconds)));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);

        JsonObject route = new JsonObject();
        route.addProperty("summary", "Straight line");
        route.addProperty("copyrights", "Route computed by the local stand-in");
        route.add("warnings", new JsonArray());
        route.add("legs", legs);
        JsonObject overview = new JsonObject();
        overview.addProperty("points", polyline);
        route.add("overview_polyline", overview);
        reply.getAsJsonArray("routes").add(route);
        reply.addProperty("status", "OK");
        return reply;
    }

    private static double[] point(String latLng) {
        if (latLng == null) return null;
        String[] p = latLng.split(",");
        if (p.length != 2) return null;
        try {
            double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject latLng(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    private static JsonObject valueText(long value, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("text", text);
        return o;
    }

    private static String place(double[] p) {
        return String.format(Locale.ROOT, "%.5f,%.5f", p[0], p[1]);
    }

    private static String distanceText(long m) {
        return m < 1000 ? m + " m" : String.format(Locale.ROOT, "%.1f km", m / 1000.0);
    }

    private static String durationText(long s) {
        long min = Math.max(1, Math.round(s / 60.0));
        // For 3900 s this writes "1 h 5 mins", where the real service writes "1 hour 5 mins".
        return min < 60 ? min + (min == 1 ? " min" : " mins") : (min / 60) + " h " + (min % 60) + " mins";
    }

    /** Encoded polyline (1e-5 precision), the format DirectionsFetcher.decodePolyline reads. */
    static String encode(double[][] points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
