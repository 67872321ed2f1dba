/*
 * Turns UUID bytes read from advertisements into ParcelUuid values.
 */
package com.estimote.coresdk.support.bluetooth;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class UuidUtils {

    private static final UUID BASE_UUID = UUID.fromString("00000000-0000-1000-8000-00805f9b34fb");

    /**
     * Reads a 16-, 32- or 128-bit UUID as sent over the air (little-endian): {0x9a, 0xfe} gives
     * 0000fe9a-0000-1000-8000-00805f9b34fb.
     */
    public static ParcelUuid fromBytes(byte[] bytes) {
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length == 16) {
            long lsb = b.getLong();
            // The first eight wire bytes, read little-endian, form the low half.
            return new ParcelUuid(new UUID(b.getLong(), lsb));
        }
        if (bytes.length != 2 && bytes.length != 4) {
            throw new IllegalArgumentException("UUID length " + bytes.length);
        }
        // The masks keep the value unsigned: {0x9a, 0xfe} reads as 0xfe9a, not a negative number.
        long shortUuid = bytes.length == 2 ? b.getShort() & 0xffffL : b.getInt() & 0xffffffffL;
        // Shifted into bits 32 to 63, so 0x1000 becomes 0x0000fe9a00001000.
        return new ParcelUuid(new UUID(BASE_UUID.getMostSignificantBits() + (shortUuid << 32),
                BASE_UUID.getLeastSignificantBits()));
    }
}
