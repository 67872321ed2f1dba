/*
 * Carries one location advertisement: the beacon UUID, signal strength, measured power and
 * channel, all fixed at construction. It is Parcelable, and the Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them after the base type string. getKey joins
 * the type name with the UUID.
 */
package com.estimote.coresdk.model;

import android.os.Parcel;

import com.estimote.coresdk.scanning.identity.BeaconUuid;

public class LocationPacket extends BasePacket {

    public final BeaconUuid deviceId;
    /**
     * measured rssi
     */
    public final int rssi;
    public final int measuredPower;
    public final int channel;

    public LocationPacket(Parcel in) {
        super(in);
        deviceId = in.readParcelable(BeaconUuid.class.getClassLoader());
        rssi = in.readInt();
        measuredPower = in.readInt();
        channel = in.readInt();
    }

    /**
     * Tags the packet as ESTIMOTE_LOCATION, so its key starts with "EST_LOCATION-".
     */
    public LocationPacket(BeaconUuid deviceId, int rssi, int measuredPower, int channel) {
        super(PacketType.ESTIMOTE_LOCATION);
        this.channel = channel;
        this.deviceId = deviceId;
        this.rssi = rssi;
        this.measuredPower = measuredPower;
    }

    public static final Creator<LocationPacket> CREATOR = new Creator<LocationPacket>() {
        public LocationPacket createFromParcel(Parcel source) {
            return new LocationPacket(source);
        }

        public LocationPacket[] newArray(int creatorSize) {
            return new LocationPacket[creatorSize];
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
        // Order matters here: the Parcel constructor reads the UUID, then rssi, measuredPower and
        // channel, so any new field must be added at the same position on both sides.
        dest.writeParcelable(deviceId, flags);
        dest.writeInt(rssi);
        dest.writeInt(measuredPower);
        dest.writeInt(channel);
    }

    @Override
    public String getKey() {
        return type.typeName + "-" + deviceId.getUuid();
    }

    @Override
    public String toString() {
        return "EstimoteLocation{" +
                "id=" + deviceId +
                ", rssi=" + rssi +
                ", measuredPower=" + measuredPower +
                ", channel=" + channel +
                '}';
    }

}
