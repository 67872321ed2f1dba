package com.estimote.coresdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.internal.text.ToStringHelper;
import com.estimote.coresdk.scanning.identity.MacAddress;

import java.util.UUID;

/**
 * The IBeacon device information
 */
public class IBeaconDevice extends BasePacket {

    public static final Parcelable.Creator<IBeaconDevice> CREATOR = new Parcelable.Creator<IBeaconDevice>() {
        public IBeaconDevice createFromParcel(Parcel source) {
            return new IBeaconDevice(source);
        }

        public IBeaconDevice[] newArray(int size) {
            return new IBeaconDevice[size];
        }
    };

    /**
     * equals and hashCode use only the UUID, major and minor. The MAC address, power and RSSI are
     * ignored when comparing.
     */
    private final UUID proximityUUID;
    private final MacAddress macAddress;
    private final int major;
    private final int minor;
    private final int measuredPower;
    private final int rssi;

    /**
     * Must read fields in the same order writeToParcel writes them, after the base class fields.
     */
    private IBeaconDevice(Parcel in) {
        super(in);
        // A null UUID can be read back here, but equals and hashCode would then throw.
        this.proximityUUID = (UUID) in.readValue(UUID.class.getClassLoader());
        this.macAddress = (MacAddress) in.readValue(MacAddress.class.getClassLoader());
        this.major = in.readInt();
        this.minor = in.readInt();
        this.measuredPower = in.readInt();
        this.rssi = in.readInt();
    }

    /**
     * Creates the IBeaconDevice with parameters provided
     *
     * @param proximityUUID  The UUID of beacon
     * @param macAddress     The mac address of beacon
     * @param major          The major of beacon
     * @param minor          The minor of beacon
     * @param measuredPower  The calibrated measured power
     * @param rssi           The received signal strength indicator
     */
    public IBeaconDevice(UUID proximityUUID, MacAddress macAddress, int major, int minor, int measuredPower, int rssi) {
        super(PacketType.IBEACON);
        this.proximityUUID = proximityUUID;
        this.macAddress = macAddress;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    /**
     * The UUID part of an IBeacon
     */
    public UUID getProximityUUID() {
        return proximityUUID;
    }

    /**
     * The MAC address of an IBeacon
     */
    public MacAddress getMacAddress() {
        return macAddress;
    }

    /**
     * The major part of an IBeacon
     */
    public int getMajor() {
        return major;
    }

    /**
     * The minor part of an IBeacon
     */
    public int getMinor() {
        return minor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The calibrated measured power
     */
    public int getMeasuredPower() {
        return measuredPower;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IBeaconDevice that = (IBeaconDevice) o;

        if (major != that.major) return false;
        if (minor != that.minor) return false;
        // Throws NullPointerException if this proximityUUID is null.
        return proximityUUID.equals(that.proximityUUID);

    }

    /**
     * The Received Signal Strength Indication
     */
    public int getRssi() {
        return rssi;
    }

    @Override
    public String getKey() {
        // Keyed by MAC address, unlike equals, which uses the UUID, major and minor. Two devices
        // can be equal yet have different keys.
        return type.typeName + "-" + macAddress.asString();
    }

    @Override
    public int hashCode() {
        int result = proximityUUID.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }

    @Override
    public String toString() {
        return ToStringHelper.of(this)
                .add("macAddress", macAddress)
                .add("proximityUUID", proximityUUID)
                .add("major", major)
                .add("minor", minor)
                .add("measuredPower", measuredPower)
                .add("rssi", rssi)
                .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue keeps null values; the read order must match the constructor above.
        dest.writeValue(this.proximityUUID);
        dest.writeValue(this.macAddress);
        dest.writeInt(this.major);
        dest.writeInt(this.minor);
        dest.writeInt(this.measuredPower);
        dest.writeInt(this.rssi);
    }
}
