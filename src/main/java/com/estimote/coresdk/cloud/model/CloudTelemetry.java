/*
 * Carries one telemetry upload in public mutable fields, with nested groups for motion and power.
 * Boxed fields can be null when a reading is absent, while the primitive fields read as zero when
 * unset.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.advertising.data.Vector3D;
import com.estimote.coresdk.scanning.identity.BeaconUuid;

/**
 * One telemetry reading as uploaded to the cloud; durations and uptime are in seconds.
 */
public class CloudTelemetry {

    public BeaconUuid deviceId;
    public Vector3D accelerometer;
    public Vector3D magnetometer;
    public Double temperature;
    public Double ambientLight;
    public float batteryVoltage;
    public Motion motion;
    public long uptime;
    public Power power;
    public long timestamp;
    public float humidity;

    public static class Motion {
        public Boolean state;
        public long duration;
        public long previousDuration;
    }

    public static class Power {
        public Boolean charging;
        public Boolean connected;
    }
}
