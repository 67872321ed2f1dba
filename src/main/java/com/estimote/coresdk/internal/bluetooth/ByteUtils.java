package com.estimote.coresdk.internal.bluetooth;

public class ByteUtils {

    /** Reads the low {@code bits} of value as two's complement: toSigned(0xFFFF, 16) is -1. */
    public static int toSigned(int value, int bits) {
        int shift = 32 - bits;
        // The left shift drops the bits above the given width, and the arithmetic right shift
        // copies the sign back down: toSigned(0x80, 8) is -128.
        return (value << shift) >> shift;
    }
}
