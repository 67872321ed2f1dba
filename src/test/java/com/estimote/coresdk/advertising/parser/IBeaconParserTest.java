/*
 * Builds a raw advertisement in the iBeacon layout and wraps it in a ScanEvent for a fixed remote
 * device with an RSSI of -70. It then checks that IBeaconParser.parseIBeacon returns a device that
 * carries the encoded UUID, major, minor and power, plus the event's RSSI and MAC address. The
 * parser is built with both constructor arguments null.
 */
package com.estimote.coresdk.advertising.parser;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;

import com.estimote.coresdk.internal.bluetooth.AdvertisementData;
import com.estimote.coresdk.model.IBeaconDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class IBeaconParserTest {

    /** Flags, then Apple (0x004C) manufacturer data: 0x02 0x15, UUID, major, minor, power. */
    public static byte[] iBeaconRecord(UUID uuid, int major, int minor, int power) {
        // The nine fixed prefix bytes, 16 bytes of UUID, two bytes each for major and minor and
        // one for power fill the 30-byte buffer exactly, so array() returns the whole record with
        // no trailing zeros; ByteBuffer writes the shorts big-endian.
        return ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) power).array();
    }

    @Test
    public void parsesUuidMajorMinorAndPowerFromAppleManufacturerData() {
        UUID uuid = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");
        ScanEvent event = new ScanEvent(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"),
                -70, AdvertisementData.fromBytes(iBeaconRecord(uuid, 8018, 40001, -59)), 0);

        IBeaconDevice beacon = new IBeaconParser(null, null).parseIBeacon(event);

        assertEquals(uuid, beacon.getProximityUUID());
        assertEquals(8018, beacon.getMajor());
        // (short) 40001 wraps to -25535, so this holds only if the parser reads the minor back as
        // an unsigned 16-bit value.
        assertEquals(40001, beacon.getMinor());
        // -59 is written as one signed byte and must come back negative, so the power byte is read
        // signed.
        assertEquals(-59, beacon.getMeasuredPower());
        assertEquals(-70, beacon.getRssi());
        assertEquals("AA:BB:CC:DD:EE:FF", beacon.getMacAddress().asString());
    }
}
