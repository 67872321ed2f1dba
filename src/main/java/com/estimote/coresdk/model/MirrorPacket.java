/*
 * Describes a mirror advertisement with the beacon UUID, MAC address, signal values and an
 * access-control flag, all fixed at construction. The field constructor rejects a null UUID or MAC
 * through Preconditions, and the Parcel constructor restores the fields in the order writeToParcel
 * writes them. Identity rests on the UUID alone: equals and hashCode both look only at deviceId,
 * and getKey joins the type name with the UUID.
 */
package com.estimote.coresdk.model;

import android.os.Parcel;

import com.estimote.coresdk.common.util.Preconditions;
import com.estimote.coresdk.scanning.identity.BeaconUuid;
import com.estimote.coresdk.scanning.identity.MacAddress;

public class MirrorPacket extends BasePacket {

    /**
     * Immutable beacon ID.
     */
    public final BeaconUuid deviceId;
    /**
     * Immutable MAC address of the beacon.
     */
    public final MacAddress macAddress;
    /**
     * measured rssi
     */
    public final int rssi;
    public final int measuredPower;
    public final boolean accessControl;

    public MirrorPacket(Parcel in) {
        super(in);
        deviceId = in.readParcelable(MirrorPacket.class.getClassLoader());
        macAddress = in.readParcelable(MirrorPacket.class.getClassLoader());
        rssi = in.readInt();
        measuredPower = in.readInt();
        // The flag travels as one byte, 1 for true and 0 for false, as writeToParcel writes it.
        accessControl = in.readByte() > 0;
    }

    public MirrorPacket(BeaconUuid deviceId, MacAddress macAddress, int rssi, int measuredPower, boolean accessControl) {
        super(PacketType.MIRROR);
        Preconditions.requireNonNull(deviceId, "Device ID cannot be null");
        Preconditions.requireNonNull(macAddress, "MAC address cannot be null");
        this.deviceId = deviceId;
        this.macAddress = macAddress;
        this.rssi = rssi;
        this.measuredPower = measuredPower;
        this.accessControl = accessControl;
    }

    public static final Creator<MirrorPacket> CREATOR = new Creator<MirrorPacket>() {
        public MirrorPacket createFromParcel(Parcel source) {
            return new MirrorPacket(source);
        }

        public MirrorPacket[] newArray(int creatorSize) {
            return new MirrorPacket[creatorSize];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MirrorPacket that = (MirrorPacket) o;

        // True when both ids are null or deviceId.equals the other id; rssi, MAC and the other
        // fields are ignored, so two sightings of one beacon with rssi -60 and -80 are equal.
        return !(deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null);

    }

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
        dest.writeParcelable(deviceId, flags);
        dest.writeParcelable(macAddress, flags);
        dest.writeInt(rssi);
        dest.writeInt(measuredPower);
        dest.writeByte((byte) (accessControl ? 1 : 0));
    }

    @Override
    public String getKey() {
        // When the packet is built by the field constructor, deviceId is non-null, so the key is
        // "EST_MIRROR-" followed by its UUID.
        return type.typeName + "-" + deviceId.getUuid();
    }

    @Override
    public int hashCode() {
        // Hashes only deviceId, matching equals, so equal packets land in the same hash bucket.
        return deviceId != null ? deviceId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Mirror{" +
                ", deviceId=" + deviceId +
                ", macAddress=" + macAddress +
                ", rssi=" + rssi +
                ", measuredPower=" + measuredPower +
                ", accessControl=" + accessControl +
                '}';
    }
}
