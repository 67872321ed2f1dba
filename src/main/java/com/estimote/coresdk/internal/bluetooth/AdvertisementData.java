/*
 * Splits a raw advertisement into its AD structures in a single pass inside fromBytes. That pass
 * fills the flags, service UUIDs, service data, manufacturer data and device name. The getters
 * only hand back those fields, and the raw array is kept unchanged for parsers that read it by
 * offset.
 */
package com.estimote.coresdk.internal.bluetooth;

import android.os.ParcelUuid;
import android.util.SparseArray;

import com.estimote.coresdk.support.bluetooth.UuidUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A raw BLE advertisement (plus scan response) split into its AD structures: flags, service
 * UUIDs, service data, manufacturer data by company id, and the local name. Parsers also read
 * {@link #getBytes()} at fixed offsets, so the raw record is kept as it came.
 */
public class AdvertisementData {

    private final byte[] bytes;
    private int flags = -1;
    private final List<ParcelUuid> serviceUuids = new ArrayList<>();
    private final Map<ParcelUuid, byte[]> serviceData = new HashMap<>();
    private final SparseArray<byte[]> manufacturerData = new SparseArray<>();
    private String deviceName;

    private AdvertisementData(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Parses the AD structures; a malformed tail is ignored and what was read before it is kept.
     */
    public static AdvertisementData fromBytes(byte[] raw) {
        AdvertisementData data = new AdvertisementData(raw);
        int i = 0;
        // Each structure is a length byte, a type byte and then length minus one data bytes, so
        // one step covers 1 + length bytes. A null array yields an empty result.
        while (raw != null && i < raw.length) {
            int length = raw[i] & 0xff;
            // A zero length marks padding after the last structure, and a length that runs past
            // the end means a cut-off record; either one stops parsing.
            if (length == 0 || i + 1 + length > raw.length) {
                break;
            }
            int type = raw[i + 1] & 0xff;
            byte[] field = Arrays.copyOfRange(raw, i + 2, i + 1 + length);
            switch (type) {
                case 0x01:
                    // Example: the bytes 02 01 06 give length 2, type 0x01 and field {06}, so
                    // flags becomes 6 and i moves on by 3.
                    data.flags = field.length > 0 ? field[0] & 0xff : -1;
                    break;
                case 0x02: case 0x03:
                    data.addUuids(field, 2);
                    break;
                case 0x04: case 0x05:
                    data.addUuids(field, 4);
                    break;
                case 0x06: case 0x07:
                    // Types 0x02 to 0x07 are the Bluetooth incomplete and complete lists of 16-,
                    // 32- and 128-bit service UUIDs. Every such list adds to the same list.
                    data.addUuids(field, 16);
                    break;
                case 0x08: case 0x09:
                    data.deviceName = new String(field, Charset.forName("UTF-8"));
                    break;
                case 0x16: case 0x20: case 0x21:
                    // Service data starts with its UUID, which is 2 bytes for 0x16, 4 for 0x20 and
                    // 16 for 0x21; the rest is the payload. A later entry for the same UUID
                    // replaces the earlier one.
                    int uuidLength = type == 0x16 ? 2 : type == 0x20 ? 4 : 16;
                    if (field.length >= uuidLength) {
                        data.serviceData.put(UuidUtils.fromBytes(Arrays.copyOf(field, uuidLength)),
                                Arrays.copyOfRange(field, uuidLength, field.length));
                    }
                    break;
                case 0xff:
                    if (field.length >= 2) {
                        // The company id is little-endian: field bytes 34 12 give 0x1234, and the
                        // payload is whatever follows those two bytes.
                        data.manufacturerData.put((field[0] & 0xff) | (field[1] & 0xff) << 8,
                                Arrays.copyOfRange(field, 2, field.length));
                    }
                    break;
                default:
                    break;
            }
            i += 1 + length;
        }
        return data;
    }

    private void addUuids(byte[] field, int size) {
        // Leftover bytes too short to form a whole UUID are dropped; a 5-byte field with size 2
        // gives two UUIDs.
        for (int j = 0; j + size <= field.length; j += size) {
            serviceUuids.add(UuidUtils.fromBytes(Arrays.copyOfRange(field, j, j + size)));
        }
    }

    public byte[] getBytes() {
        return bytes;
    }

    /** The advertising flags, or -1 when the record has none. */
    public int getFlags() {
        return flags;
    }

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public Map<ParcelUuid, byte[]> getServiceDataMap() {
        return serviceData;
    }

    public byte[] getServiceData(ParcelUuid uuid) {
        return serviceData.get(uuid);
    }

    public SparseArray<byte[]> getManufacturerSpecificData() {
        return manufacturerData;
    }

    public byte[] getManufacturerSpecificData(int companyId) {
        return manufacturerData.get(companyId);
    }

    public byte[] getManufacturerData(int companyId) {
        return manufacturerData.get(companyId);
    }

    public String getDeviceName() {
        return deviceName;
    }
}
