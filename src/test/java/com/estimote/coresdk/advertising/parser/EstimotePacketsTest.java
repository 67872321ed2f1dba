/*
 * Builds raw Bluetooth advertisements byte by byte and feeds them under Robolectric to the
 * Eddystone, nearable, beacon and telemetry parsers, checking what each returns. event() puts the
 * flags structure first and a length byte before each structure that ad() makes from a type and
 * int values. eddystone() fills service data that differs only in its frame type. The telemetry
 * test sends two subframes to one parser, then writes the packet to a Parcel and reads it back.
 */
package com.estimote.coresdk.advertising.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;

import com.estimote.coresdk.internal.bluetooth.AdvertisementData;
import com.estimote.coresdk.model.ConfigurableDevice;
import com.estimote.coresdk.model.DeviceType;
import com.estimote.coresdk.model.EstimoteTelemetryPacket;
import com.estimote.coresdk.model.NearablePacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

/** Decoding of the packets that the scan pipeline passes to each parser beside the iBeacon one. */
@RunWith(RobolectricTestRunner.class)
public class EstimotePacketsTest {

    /** An advertisement of the given AD structures (length, type and data each), after the flags. */
    private static ScanEvent event(byte[]... structures) {
        // Starts with the flags structure: length 2, then type 1 and value 6, so every test
        // advertisement carries it before its own structures.
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.writeBytes(new byte[] {2, 1, 6});
        for (byte[] structure : structures) {
            // The length byte counts the type byte as well as the data, since each structure from
            // ad() begins with its type; ad(0x03, 0xAA, 0xFE) is three bytes, so 3 is written
            // first.
            raw.write(structure.length);
            raw.writeBytes(structure);
        }
        return new ScanEvent(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"),
                -70, AdvertisementData.fromBytes(raw.toByteArray()), 0);
    }

    /** An AD structure of the given type: the type byte, then the bytes (ints taken as bytes). */
    private static byte[] ad(int type, int... bytes) {
        // One byte more than the data, for the leading type; each int is cast, so 0xE1 is stored
        // as -31 while -20 keeps its value.
        byte[] s = new byte[bytes.length + 1];
        s[0] = (byte) type;
        for (int i = 0; i < bytes.length; i++) {
            s[i + 1] = (byte) bytes[i];
        }
        return s;
    }

    private static int[] eddystone(int frameType) {
        // Twenty bytes of service data, zero past the fourth; the first two repeat the bytes
        // listed in uuidList below.
        int[] data = new int[20];
        data[0] = 0xAA;
        data[1] = 0xFE;
        data[2] = frameType;
        data[3] = -20;
        return data;
    }

    @Test
    public void eddystoneUidFramesAreParsedAndOtherFramesAreNot() {
        byte[] uuidList = ad(0x03, 0xAA, 0xFE);
        EddystoneParser parser = new EddystoneParser(null, null);
        // The two events differ only in the frame type byte, so the null result for 0x30 comes
        // from that byte alone.
        ScanEvent uid = event(uuidList, ad(0x16, eddystone(0x00)));
        ScanEvent eid = event(uuidList, ad(0x16, eddystone(0x30)));
        assertNotNull(parser.parseFrame(uid.device, uid.rssi, uid.scanRecord, 0));
        assertNull(parser.parseFrame(eid.device, eid.rssi, eid.scanRecord, 0));
    }

    @Test
    public void nearableVoltageInTheSecondaryValueGivesTheBatteryLevel() {
        // Company 349; byte 13 has bit 7 set, and bytes 12-13 carry 848 of 1023 (2.98 V).
        NearablePacket packet = new NearableParser(null, null).parseEvent(event(ad(0xFF,
                0x5D, 0x01, 0x01, 1, 2, 3, 4, 5, 6, 7, 8, 0x01, 0x81, 0x00, 0x00, 0xB5, 0, 0, 0, 0, 0, 0x40)));
        assertEquals(NearablePacket.BatteryLevel.HIGH, packet.batteryLevel);
    }

    @Test
    public void locationBeaconWithShortFlagDataIsStillReported() {
        int[] serviceData = new int[22];
        serviceData[0] = 0x9A;
        serviceData[1] = 0xFE;
        ConfigurableDevice device = new BeaconScanParser(null, null).parseScanRecord(
                event(ad(0x16, serviceData), ad(0xFF, 0x5D, 0x01, 0x81, 0x02, 0x00)));
        assertEquals(DeviceType.LOCATION_BEACON, device.deviceType);
        assertFalse(device.isClose);
    }

    @Test
    public void telemetryFramesDecodeAndTheNextParcelledPacketKeepsItsUnknownBattery() {
        EstimoteTelemetryParser parser = new EstimoteTelemetryParser(null, null);
        int[] id = {0x9A, 0xFE, 0x00, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        // A frame whose third byte is 0x00 gives no packet; subframe A also gives null, and B's
        // packet carries A's motion duration, so the parser keeps A's values between calls.
        assertNull(parser.parseEvent(event(ad(0x16, id))));
        // Subframe A (version 1): previous motion 0xE1 is day unit, count 33, so one week.
        assertNull(parser.parseEvent(event(ad(0x16, 0x9A, 0xFE, 0x12, 1, 2, 3, 4, 5, 6, 7, 8, 0x00,
                10, 20, 30, 0xE1, 0x02, 0x00, 0x00))));
        // Subframe B: uptime 0x1085 is 133 minutes; battery 0x30 << 6 | 0xA8 >> 2 is 3114 mV,
        // percentage 0xff unknown.
        EstimoteTelemetryPacket packet = parser.parseEvent(event(ad(0x16, 0x9A, 0xFE, 0x12, 1, 2, 3, 4, 5, 6, 7, 8,
                0x01, 0, 0, 0, 0x23, 0x85, 0x10, 0x50, 0xA8, 0x30, 0xFF)));

        assertEquals(TimeUnit.DAYS, packet.previousMotionDuration.unit);
        assertEquals(7, packet.previousMotionDuration.value);
        assertEquals(TimeUnit.MINUTES, packet.uptime.unit);
        assertEquals(133, packet.uptime.value);
        assertEquals(20.0, packet.temperature, 0);
        assertEquals(3114, packet.batteryVoltage);
        assertNull(packet.batteryPercentage);

        Parcel parcel = Parcel.obtain();
        packet.writeToParcel(parcel, 0);
        // Rewinds to the start before reading, since writing leaves the position at the end of the
        // data.
        parcel.setDataPosition(0);
        EstimoteTelemetryPacket back = EstimoteTelemetryPacket.CREATOR.createFromParcel(parcel);
        assertEquals(3114, back.batteryVoltage);
        assertNull(back.batteryPercentage);
    }
}
