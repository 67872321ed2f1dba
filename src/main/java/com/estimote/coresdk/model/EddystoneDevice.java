/*
 * Represents one Eddystone advertisement as a Parcelable packet whose packet type follows from
 * which optional fields are present. The public constructor requires a MAC address and picks the
 * type through resolveFrameType. The Parcel constructor restores the fields in the order
 * writeToParcel writes them. Equality and hashing cover the MAC address, namespace, instance, url
 * and eid, and leave out rssi, txPower, discoveryTime and telemetry.
 */
package com.estimote.coresdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.common.util.Preconditions;
import com.estimote.coresdk.scanning.identity.MacAddress;

/**
 * The Eddystone device information.
 */
public class EddystoneDevice extends BasePacket {

    public static final Parcelable.Creator<EddystoneDevice> CREATOR = new Parcelable.Creator<EddystoneDevice>() {
        @Override
        public EddystoneDevice createFromParcel(Parcel source) {
            return new EddystoneDevice(source);
        }

        @Override
        public EddystoneDevice[] newArray(int size) {
            return new EddystoneDevice[size];
        }
    };

    public final MacAddress macAddress;
    public final int rssi;
    public final int txPower;
    public final String namespace;
    public final String instance;
    public final String url;
    public final Long discoveryTime;
    public final TelemetryData telemetry;
    public final EddystoneEID eid;

    /**
     * @exclude
     */
    //FETCHING FROM PARCEL
    public EddystoneDevice(Parcel in) {
        super(in);
        this.macAddress = (MacAddress) in.readValue(MacAddress.class.getClassLoader());
        this.rssi = in.readInt();
        this.txPower = in.readInt();
        this.namespace = in.readString();
        this.instance = in.readString();
        this.url = in.readString();
        // discoveryTime goes through Serializable, which carries a null Long back as null.
        this.discoveryTime = (Long) in.readSerializable();
        this.telemetry = in.readParcelable(TelemetryData.class.getClassLoader());
        this.eid = in.readParcelable(EddystoneEID.class.getClassLoader());
    }

    /**
     * @exclude
     */
    public EddystoneDevice(MacAddress macAddress, int rssi, int txPower, String namespace, String instance, String url, Long discoveryTime, TelemetryData telemetry, EddystoneEID eid) {
        super(resolveFrameType(namespace, instance, url, discoveryTime, telemetry, eid));
        this.macAddress = Preconditions.requireNonNull(macAddress, "macAddress == null");
        this.rssi = rssi;
        this.txPower = txPower;
        this.namespace = namespace;
        this.instance = instance;
        this.url = url;
        this.discoveryTime = discoveryTime;
        this.telemetry = telemetry;
        this.eid = eid;
    }

    /**
     * The checks run in a fixed priority: telemetry with a discovery time wins, then a
     * namespace-instance pair, then url, then eid, and otherwise EDDYSTONE_GENERAL. For example,
     * only eid set gives EDDYSTONE_EID, while namespace, instance and url together give
     * EDDYSTONE_UID because the UID test comes first. Telemetry without a discoveryTime does not
     * count as telemetry.
     */
    private static PacketType resolveFrameType(String namespace, String instance, String url, Long discoveryTime, TelemetryData telemetry, EddystoneEID eid) {
        if (telemetry != null && discoveryTime != null) return PacketType.EDDYSTONE_TELEMETRY;
        if (namespace != null && instance != null) return PacketType.EDDYSTONE_UID;
        if (url != null) return PacketType.EDDYSTONE_URL;
        if (eid != null) return PacketType.EDDYSTONE_EID;
        return PacketType.EDDYSTONE_GENERAL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EddystoneDevice device = (EddystoneDevice) o;

        // macAddress is compared without a null check, relying on the constructor having refused a
        // null address.
        if (!macAddress.equals(device.macAddress)) return false;
        if (namespace != null ? !namespace.equals(device.namespace) : device.namespace != null)
            return false;
        if (instance != null ? !instance.equals(device.instance) : device.instance != null)
            return false;
        if (eid != null ? !eid.equals(device.eid) : device.eid != null)
            return false;
        return !(url != null ? !url.equals(device.url) : device.url != null);
    }

    @Override
    public String getKey() {
        // The key uses the MAC address, not namespace or url, so frames of different types from
        // one device differ in key only through the type-name prefix.
        return type.typeName + "-" + macAddress.asString();
    }

    @Override
    public int hashCode() {
        int result = macAddress.hashCode();
        result = 31 * result + (namespace != null ? namespace.hashCode() : 0);
        result = 31 * result + (instance != null ? instance.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (eid != null ? eid.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeValue(this.macAddress);
        dest.writeInt(this.rssi);
        dest.writeInt(this.txPower);
        dest.writeString(this.namespace);
        dest.writeString(this.instance);
        dest.writeString(this.url);
        dest.writeSerializable(this.discoveryTime);
        dest.writeParcelable(this.telemetry, flags);
        dest.writeParcelable(this.eid, flags);
    }
}
