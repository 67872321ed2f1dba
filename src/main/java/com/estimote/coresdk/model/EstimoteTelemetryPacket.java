/*
 * Holds one telemetry reading from a beacon as public mutable fields that a caller fills in after
 * the no-argument constructor tags the packet with the telemetry type. It travels between Android
 * components as a Parcelable. writeToParcel first lets the base class write the type name, then
 * writes the fields in a fixed order. CREATOR rebuilds an instance through the Parcel constructor,
 * which reads them back in that same order. getKey combines the type name with the beacon UUID.
 */
package com.estimote.coresdk.model;

import android.os.Parcel;

import com.estimote.coresdk.scanning.identity.BeaconUuid;
import com.estimote.coresdk.advertising.data.Interval;
import com.estimote.coresdk.advertising.data.Vector3D;

import java.util.Arrays;
import java.util.Date;

public class EstimoteTelemetryPacket extends BasePacket {
    /**
     * Time packet was created.
     */
    public Date timestamp;
    public int rssi;
    public int protocolVersion;
    /**
     * Id of beacon.
     */
    public BeaconUuid deviceId;
    /**
     * Temperature.
     */
    public Double temperature;
    /**
     * Measured ambient light.
     */
    public Double ambientLight;
    /**
     * Acceleration vector.
     */
    public Vector3D accelerometer;
    /**
     * Compass.
     */
    public Vector3D magnetometer;

    public int batteryVoltage;
    /**
     * Boxed like temperature and ambientLight, so it can be null; it goes through writeValue and
     * readValue, which carry a null across a parcel, while the primitive batteryVoltage defaults
     * to 0.
     */
    public Integer batteryPercentage;
    public Interval motionDuration;
    public Interval previousMotionDuration;
    public Interval uptime;
    /**
     * Array of `boolean` values representing GPIO pins state as read by the beacon.
     */
    public boolean[] gpio;

    public Double humidity;
    /**
     * State of motion sensor.
     */
    public Boolean motionState;

    public Boolean isCharging;

    public Boolean isConnected;

    public EstimoteTelemetryPacket() {
        super(PacketType.ESTIMOTE_TELEMETRY);
    }

    public EstimoteTelemetryPacket(Parcel in) {
        // The base constructor consumes the type string first, so the field reads below start
        // right after it, matching the write order that follows super.writeToParcel.
        super(in);
        timestamp = (Date) in.readValue(Date.class.getClassLoader());
        rssi = in.readInt();
        protocolVersion = in.readInt();
        // A null deviceId written by writeParcelable comes back as null here.
        deviceId = in.readParcelable(BeaconUuid.class.getClassLoader());
        temperature = (Double) in.readValue(Double.class.getClassLoader());
        ambientLight = (Double) in.readValue(Double.class.getClassLoader());
        accelerometer = in.readParcelable(Vector3D.class.getClassLoader());
        magnetometer = in.readParcelable(Vector3D.class.getClassLoader());
        batteryVoltage = in.readInt();
        batteryPercentage = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to recreate packets, and arrays of packets, from
     * a Parcel.
     */
    public static final Creator<EstimoteTelemetryPacket> CREATOR = new Creator<EstimoteTelemetryPacket>() {
        public EstimoteTelemetryPacket createFromParcel(Parcel source) {
            return new EstimoteTelemetryPacket(source);
        }

        public EstimoteTelemetryPacket[] newArray(int creatorSize) {
            return new EstimoteTelemetryPacket[creatorSize];
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must mirror the read order of the Parcel constructor. timestamp, temperature,
        // ambientLight and batteryPercentage are written as values, so an unset one stays null.
        dest.writeValue(timestamp);
        dest.writeInt(rssi);
        dest.writeInt(protocolVersion);
        dest.writeParcelable(deviceId, 0);
        dest.writeValue(temperature);
        dest.writeValue(ambientLight);
        dest.writeParcelable(accelerometer, 0);
        dest.writeParcelable(magnetometer, 0);
        dest.writeInt(batteryVoltage);
        dest.writeValue(batteryPercentage);
    }


    @Override
    public String getKey() {
        // A null deviceId gives an empty suffix instead of failing: with no id the key is
        // "EST_TELEMETRY-", so every such packet shares one key.
        return type.typeName + "-" + (deviceId != null ? deviceId.getUuid() : "");
    }

    @Override
    public String toString() {
        return "EstimoteTelemetry{" +
                "deviceId='" + deviceId + '\'' +
                ", timestamp=" + timestamp +
                ", rssi=" + rssi +
                ", temperature=" + temperature +
                ", ambientLight=" + ambientLight +
                ", accelerometer=" + accelerometer +
                ", magnetometer=" + magnetometer +
                ", batteryVoltage=" + batteryVoltage +
                ", batteryPercentage=" + batteryPercentage +
                ", motionDuration=" + motionDuration +
                ", previousMotionDuration=" + previousMotionDuration +
                ", uptime=" + uptime +
                ", GPIO=" + Arrays.toString(gpio) +
                ", motionState=" + motionState +
                '}';
    }
}
