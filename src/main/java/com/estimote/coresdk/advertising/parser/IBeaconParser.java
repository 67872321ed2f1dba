/*
 * Parses two advertisement shapes into IBeaconDevice and returns null otherwise. A device named
 * "estimote" whose only service data is 7 bytes under DEVICE_INFO_UUID, with an empty manufacturer
 * map, gets the default proximity UUID, major and minor set to -1, and tx power from byte 6.
 * Company 76 data of exactly 23 bytes starting 2, 21 yields a UUID from bytes 2 to 17, major and
 * minor from bytes 18 to 21, and power from byte 22.
 */
package com.estimote.coresdk.advertising.parser;

import android.os.ParcelUuid;

import com.estimote.coresdk.model.IBeaconDevice;
import com.estimote.coresdk.ranging.filter.cache.DeviceFilter;
import com.estimote.coresdk.scanning.identity.MacAddress;
import com.estimote.coresdk.scanning.util.ProximityUuids;
import com.estimote.coresdk.internal.bluetooth.AdvertisementData;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * A {@link ScanRecordParser} extension to parse iBeacon packets.
 */
public class IBeaconParser extends ScanRecordParser {

  private static final ParcelUuid DEVICE_INFO_UUID =
      ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb");

  public IBeaconParser(DeviceFilter deviceFilter, ResultCallback callback) {
    super(deviceFilter, callback);
  }

  /**
   * Returns an int value for an unsigned byte.
   */
  private int unsignedByte(byte data) {
    // Masking stops sign extension, so 0xC8 gives 200 rather than -56.
    return data & 0xff;
  }

  @Override public Object parse(ScanEvent scanEvent) {
    return parseIBeacon(scanEvent);
  }

  /**
   * Parses iBeacon apple packet.
   *
   * @param scanEvent scan event
   * @return parsed IBeaconDevice or null if packet can't be parsed
   */
  public IBeaconDevice parseIBeacon(ScanEvent scanEvent) {
    AdvertisementData scanResult = scanEvent.scanRecord;
    // Device advertising its name with device information service data only
    if ("estimote".equals(scanResult.getDeviceName())
        && scanResult.getManufacturerSpecificData() != null
        && scanResult.getManufacturerSpecificData().size() == 0
        && scanResult.getServiceDataMap().size() == 1
        && scanResult.getServiceDataMap().containsKey(DEVICE_INFO_UUID)
        && ((byte[]) scanResult.getServiceDataMap().get(DEVICE_INFO_UUID)).length == 7) {

      // Index 6 is the last byte; the length-7 check above keeps it in range.
      byte txPower = scanResult.getServiceData(DEVICE_INFO_UUID)[6];

      // -1 for major and minor marks that this packet shape carries neither value.
      return new IBeaconDevice(ProximityUuids.DEFAULT_UUID, MacAddress.fromString(
          scanEvent.device.getAddress()), -1,
          -1, txPower, scanEvent.rssi);
    }

    // iBeacon manufacturer data
    if (scanResult.getManufacturerSpecificData() != null
        && scanResult.getManufacturerData(76) != null
        && scanResult.getManufacturerData(76).length == 23
        && scanResult.getManufacturerData(76)[0] == 2
        && scanResult.getManufacturerData(76)[1] == 21) {

      byte[] manufacturerData = scanResult.getManufacturerData(76);
      // copyOfRange ends are exclusive: bytes 2 to 17 give the 16 UUID bytes, 18 to 19 the major
      // and 20 to 21 the minor.
      byte[] uuidBytes = Arrays.copyOfRange(manufacturerData, 2, 18);
      byte[] majorBytes = Arrays.copyOfRange(manufacturerData, 18, 20);
      byte[] minorBytes = Arrays.copyOfRange(manufacturerData, 20, 22);
      // Since the length is fixed at 23, this is always byte 22.
      byte power = manufacturerData[manufacturerData.length - 1];

      ByteBuffer bb = ByteBuffer.wrap(uuidBytes);
      // ByteBuffer reads big-endian by default, so the first 8 bytes become the most significant
      // half of the UUID.
      UUID uuid = new UUID(bb.getLong(), bb.getLong());
      // Big-endian unsigned 16-bit value: bytes 0x01, 0x2C give 1 * 256 + 44 = 300.
      int major = unsignedByte(majorBytes[0]) * 256 + unsignedByte(majorBytes[1]);
      int minor = unsignedByte(minorBytes[0]) * 256 + unsignedByte(minorBytes[1]);

      return new IBeaconDevice(uuid, MacAddress.fromString(
          scanEvent.device.getAddress()), major, minor, power,
          scanEvent.rssi);
    }
    return null;
  }
}
