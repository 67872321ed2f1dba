package com.estimote.coresdk.scanning.identity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A device identifier of any length (8-byte telemetry keys, 16-byte ids, MAC-derived ids), shown
 * as lowercase hex. It is compared by its bytes and is not a {@link java.util.UUID}.
 */
public class BeaconUuid implements Parcelable {

    /**
     * Never handed out, because every factory builds or copies its own array.
     */
    private final byte[] bytes;

    private BeaconUuid(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Parses hex digits, for example a nearable id or a MAC address without colons. */
    public static BeaconUuid of(String hex) {
        // Takes two digits per byte, so an odd last digit is ignored. Colons or other non-hex
        // characters throw NumberFormatException.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new BeaconUuid(b);
    }

    public static BeaconUuid of(byte[] bytes) {
        return fromBytes(bytes);
    }

    public static BeaconUuid fromBytes(byte[] bytes) {
        return new BeaconUuid(bytes.clone());
    }

    public static BeaconUuid fromByteRange(byte[] bytes, int offset, int length) {
        // An end past the array pads with zero bytes. An offset past the array or a negative
        // length throws.
        return new BeaconUuid(Arrays.copyOfRange(bytes, offset, offset + length));
    }

    public String getUuid() {
        return asString();
    }

    public String asString() {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masked so a negative byte prints as two digits: (byte) 0xab gives "ab".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Compared by content: the same hex in either case gives equal ids, and different lengths
        // never match.
        return o instanceof BeaconUuid && Arrays.equals(bytes, ((BeaconUuid) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return asString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back by createFromParcel as one byte array.
        dest.writeByteArray(bytes);
    }

    public static final Creator<BeaconUuid> CREATOR = new Creator<BeaconUuid>() {
        public BeaconUuid createFromParcel(Parcel source) {
            return new BeaconUuid(source.createByteArray());
        }

        public BeaconUuid[] newArray(int size) {
            return new BeaconUuid[size];
        }
    };
}
