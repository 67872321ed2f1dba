/*
 * Holds one event that CloudClient.sendEvents serializes as part of a list with the SDK's Gson.
 * Its fields map to the JSON keys named in the annotations, and eventType goes through the
 * registered EventType adapter. The fields are public and mutable, and gpsLocation may be left
 * null.
 */
package com.estimote.coresdk.cloud.model;

import com.google.gson.annotations.SerializedName;

public class CloudEvent {
    @SerializedName("event")
    public EventType eventType;

    @SerializedName("region")
    public String region;

    @SerializedName("foreground")
    public boolean foreground;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("gps_location")
    public GpsLocation gpsLocation;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Event{");
        builder.append("eventType=")
               .append(eventType);
        builder.append(", region='")
               .append(region)
               .append('\'');
        builder.append(", foreground=")
               .append(foreground);
        builder.append(", deviceId='")
               .append(deviceId)
               .append('\'');
        builder.append(", timestamp=")
               .append(timestamp);
        // Prints only whether a location is present, never the coordinates.
        builder.append(", gpsLocation=")
               .append(gpsLocation != null);
        builder.append('}');

        return builder.toString();
    }

    /**
     * A latitude and longitude pair, serialized as the gps_location object.
     */
    public static class GpsLocation {
        @SerializedName("latitude") public double latitude;

        @SerializedName("longitude") public double longitude;

        public GpsLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
