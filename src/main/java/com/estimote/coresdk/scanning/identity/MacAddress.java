/*
 * Wraps an address string, upper-cased on every construction path, parcel reads included, so
 * addresses differing only in letter case are equal and hash alike. Equality, hashing, the string
 * form and the parcel all use that one stored string.
 */
package com.estimote.coresdk.scanning.identity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * A Bluetooth device address such as "AA:BB:CC:DD:EE:FF", kept in upper case.
 */
public class MacAddress implements Parcelable {

    private final String address;

    private MacAddress(String address) {
        // Locale.US keeps the case mapping the same on every device locale. Any text is accepted
        // unchecked, and a null address throws NullPointerException here.
        this.address = address.toUpperCase(Locale.US);
    }

    public static MacAddress fromString(String address) {
        return new MacAddress(address);
    }

    public String asString() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MacAddress && address.equals(((MacAddress) o).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    @Override
    public String toString() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
    }

    public static final Creator<MacAddress> CREATOR = new Creator<MacAddress>() {
        public MacAddress createFromParcel(Parcel source) {
            return new MacAddress(source.readString());
        }

        public MacAddress[] newArray(int size) {
            return new MacAddress[size];
        }
    };
}
