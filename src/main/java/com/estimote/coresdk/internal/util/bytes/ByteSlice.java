package com.estimote.coresdk.internal.util.bytes;

/**
 * A range of a byte array, shown as lowercase hex.
 */
public class ByteSlice {

    private final byte[] bytes;
    private final int offset;
    private final int length;

    private ByteSlice(byte[] bytes, int offset, int length) {
        // This check covers both factories. For extract, arraycopy has already thrown on a bad
        // range before this runs.
        if (offset < 0 || length < 0 || offset + length > bytes.length) {
            throw new IndexOutOfBoundsException("slice " + offset + "+" + length + " of " + bytes.length);
        }
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
    }

    /** A view on the array; later changes to the array show through. */
    public static ByteSlice of(byte[] bytes, int offset, int length) {
        return new ByteSlice(bytes, offset, length);
    }

    /** A copy of the range. */
    public static ByteSlice extract(byte[] bytes, int offset, int length) {
        // A negative length throws NegativeArraySizeException here.
        byte[] copy = new byte[length];
        System.arraycopy(bytes, offset, copy, 0, length);
        return new ByteSlice(copy, 0, length);
    }

    public String toHexString() {
        StringBuilder sb = new StringBuilder(length * 2);
        // Two lowercase digits per byte: bytes 0x0A and 0xFF give "0aff". An empty slice gives "".
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    public String asString() {
        return toHexString();
    }

    @Override
    public String toString() {
        return toHexString();
    }
}
