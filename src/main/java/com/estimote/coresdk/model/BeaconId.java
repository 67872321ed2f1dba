/*
 * Holds a MAC address, two ints and a scan-record slice as one value, used as a map or cache key.
 * Equality and hashing use only the MAC address and the record's asString() form, so two ids that
 * differ only in major or minor are equal and hash alike.
 */
package com.estimote.coresdk.model;

import com.estimote.coresdk.internal.util.bytes.ByteSlice;
import com.estimote.coresdk.scanning.identity.MacAddress;

/**
 * Identifies an Eddystone EID beacon by its MAC address and frame.
 * @exclude
 */
public class BeaconId {

    public final MacAddress macAddress;

    public final int major;

    public final int minor;

    public final ByteSlice scanRecord;

    public BeaconId(MacAddress macAddress, int major, int minor, ByteSlice scanRecord) {
        this.macAddress = macAddress;
        this.major = major;
        this.minor = minor;
        this.scanRecord = scanRecord;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeaconId beaconId = (BeaconId) o;

        if (macAddress != null ? !macAddress.equals(beaconId.macAddress) : beaconId.macAddress != null)
            return false;
        // Compares frames by their string form; a null scanRecord equals only another null one.
        return !(scanRecord != null ? beaconId.scanRecord == null || !scanRecord.asString().equals(beaconId.scanRecord.asString()) : beaconId.scanRecord != null);
    }

    @Override
    public int hashCode() {
        // The hash mixes the same two parts that equals compares, using 0 for a null, so equal ids
        // always hash equal.
        int result = macAddress != null ? macAddress.hashCode() : 0;
        result = 31 * result + (scanRecord != null ? scanRecord.asString().hashCode() : 0);
        return result;
    }
}
