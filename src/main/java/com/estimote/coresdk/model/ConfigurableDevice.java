/*
 * Carries what a scan learned about a configurable device and moves it between Android components
 * as a Parcelable. The public constructor rejects nulls for the five identity and version fields,
 * while the signal and time values may be null. The private Parcel constructor lets BasePacket
 * read its part first, then reads the fields back in the exact order writeToParcel writes them.
 * Identity rests on deviceId alone: equals, hashCode and getKey ignore every other field.
 */
package com.estimote.coresdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.common.util.Preconditions;
import com.estimote.coresdk.scanning.identity.BeaconUuid;
import com.estimote.coresdk.scanning.identity.MacAddress;

/**
 * The configurable device information
 */
public class ConfigurableDevice extends BasePacket {

    /**
     * Android uses this to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<ConfigurableDevice> CREATOR = new Parcelable.Creator<ConfigurableDevice>() {
        @Override
        public ConfigurableDevice createFromParcel(Parcel in) {
            return new ConfigurableDevice(in);
        }

        @Override
        public ConfigurableDevice[] newArray(int size) {
            return new ConfigurableDevice[size];
        }
    };

    //VARIABLES
    public final DeviceType deviceType;
    public final BeaconUuid deviceId;
    public final MacAddress macAddress;
    public final String appVersion;
    public final String bootloaderVersion;
    public final boolean isShaken;
    public final boolean isClose;
    /**
     * Declared as Integer and parcelled as a value, so a null rssi, txPower or discoveryTime stays
     * null.
     */
    public final Integer rssi;
    public final Integer txPower;
    public final Long discoveryTime;


    //FETCHING FROM PARCEL
    private ConfigurableDevice(Parcel in) {
        // BasePacket must read its fields first, mirroring super.writeToParcel being called first
        // in writeToParcel.
        super(in);
        // The enum is stored by ordinal, so reordering or inserting DeviceType constants changes
        // which type a written ordinal maps back to. An out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException here.
        this.deviceType = DeviceType.values()[in.readInt()];
        this.deviceId = in.readParcelable(ConfigurableDevice.class.getClassLoader());
        this.macAddress = in.readParcelable(ConfigurableDevice.class.getClassLoader());
        this.appVersion = in.readString();
        this.bootloaderVersion = in.readString();
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        this.isShaken = in.readByte() != 0;
        this.isClose = in.readByte() != 0;
        this.rssi = (Integer) in.readValue(Integer.class.getClassLoader());
        this.txPower = (Integer) in.readValue(Integer.class.getClassLoader());
        this.discoveryTime = (Long) in.readValue(Long.class.getClassLoader());
    }


    //CONSTRUCTOR
    public ConfigurableDevice(DeviceType deviceType, BeaconUuid deviceId, MacAddress macAddress, String appVersion, String bootloaderVersion, boolean isShaken, boolean isClose, Integer rssi, Integer txPower, Long discoveryTime) {
        // The packet type is fixed to CONFIGURABLE_DEVICE, and getKey puts its name in front of
        // the id.
        super(PacketType.CONFIGURABLE_DEVICE);

        Preconditions.requireNonNull(deviceType, "Device type cannot be null");
        Preconditions.requireNonNull(deviceId, "Device ID cannot be null");
        Preconditions.requireNonNull(macAddress, "MAC address cannot be null");
        Preconditions.requireNonNull(appVersion, "App version cannot be null");
        Preconditions.requireNonNull(bootloaderVersion, "Bootloader version cannot be null");

        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.macAddress = macAddress;
        this.appVersion = appVersion;
        this.bootloaderVersion = bootloaderVersion;
        this.isShaken = isShaken;
        this.isClose = isClose;
        this.rssi = rssi;
        this.txPower = txPower;
        this.discoveryTime = discoveryTime;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConfigurableDevice device = (ConfigurableDevice) o;

        // Two devices are equal when their deviceId values are equal, so two readings of one
        // device with different rssi, MAC or versions compare equal.
        return (deviceId != null ? deviceId.equals(device.deviceId) : device.deviceId == null);
    }

    @Override
    public String getKey() {
        // The key is the packet type name, a dash, then the id string. deviceId is non-null for
        // instances built by the public constructor.
        return type.typeName + "-" + deviceId.asString();
    }

    @Override
    public int hashCode() {
        int result;
        result = deviceId != null ? deviceId.hashCode() : 0;
        return result;
    }

    @Override
    public String toString() {
        return "ConfigurableDevice{" +
                "type=" + deviceType +
                ", deviceId=" + deviceId +
                ", macAddress=" + macAddress +
                ", appVersion='" + appVersion + '\'' +
                ", bootloaderVersion='" + bootloaderVersion + '\'' +
                ", isShaken=" + isShaken +
                ", isClose=" + isClose +
                ", rssi=" + rssi +
                ", txPower=" + txPower +
                ", discoveryTime=" + discoveryTime +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Write order must match the Parcel constructor field by field, so a new field has to go
        // at the same position in both.
        dest.writeInt(this.deviceType.ordinal());
        dest.writeParcelable(this.deviceId, flags);
        dest.writeParcelable(this.macAddress, flags);
        dest.writeString(this.appVersion);
        dest.writeString(this.bootloaderVersion);
        dest.writeByte((byte) (this.isShaken ? 1 : 0));
        dest.writeByte((byte) (this.isClose ? 1 : 0));
        dest.writeValue(this.rssi);
        dest.writeValue(this.txPower);
        dest.writeValue(this.discoveryTime);
    }
}
