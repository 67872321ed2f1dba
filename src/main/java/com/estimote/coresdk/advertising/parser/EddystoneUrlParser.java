/*
 * Turns one advertisement into a device object when it carries non-empty service data under
 * SERVICE_UUID. parseFrame tries the frame kinds in a fixed order. The high nibble of service-data
 * byte 0 selects the identifier form (0x0_) or the URL form (0x1_); failing both, the raw record
 * bytes are checked for the telemetry form. Each kind reads fixed offsets, and anything else
 * yields null. URLs are rebuilt from a scheme byte and a body, where body bytes 0x00 to 0x0d
 * expand through URL_SUFFIXES. parse unpacks a ScanEvent and passes its rssi through unchanged.
 */
package com.estimote.coresdk.advertising.parser;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.estimote.coresdk.scanning.identity.MacAddress;
import com.estimote.coresdk.model.EddystoneDevice;
import com.estimote.coresdk.model.TelemetryData;
import com.estimote.coresdk.ranging.filter.cache.DeviceFilter;
import com.estimote.coresdk.internal.bluetooth.AdvertisementData;
import com.estimote.coresdk.internal.bluetooth.ByteUtils;
import com.estimote.coresdk.internal.util.bytes.ByteSlice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EddystoneUrlParser extends ScanRecordParser {

  private static final ParcelUuid SERVICE_UUID = new ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));

  /**
   * Expansion codes: a body byte found here is replaced by the whole string, so 0x07 becomes
   * ".com" and 0x00 becomes ".com/".
   */
  private static final Map<Byte, String> URL_SUFFIXES;

  static {
    Map<Byte, String> map = new HashMap<>();
    map.put((byte) 0x00, ".com/");
    map.put((byte) 0x01, ".org/");
    map.put((byte) 0x02, ".edu/");
    map.put((byte) 0x03, ".net/");
    map.put((byte) 0x04, ".info/");
    map.put((byte) 0x05, ".biz/");
    map.put((byte) 0x06, ".gov/");
    map.put((byte) 0x07, ".com");
    map.put((byte) 0x08, ".org");
    map.put((byte) 0x09, ".edu");
    map.put((byte) 0x0a, ".net");
    map.put((byte) 0x0b, ".info");
    map.put((byte) 0x0c, ".biz");
    map.put((byte) 0x0d, ".gov");
    URL_SUFFIXES = Collections.unmodifiableMap(map);
  }

  private static final Map<Byte, String> URL_PREFIXES;

  static {
    Map<Byte, String> map = new HashMap<>();
    map.put((byte) 0x00, "http://www.");
    map.put((byte) 0x01, "https://www.");
    map.put((byte) 0x02, "http://");
    map.put((byte) 0x03, "https://");
    URL_PREFIXES = Collections.unmodifiableMap(map);
  }

  public EddystoneUrlParser(DeviceFilter deviceFilter, ResultCallback callback) {
    super(deviceFilter, callback);
  }

  public static String decodeUrlPrefix(byte schemeByte) {
    String urlPrefix = URL_PREFIXES.get(schemeByte);
    if (urlPrefix == null) {
      return  "http://";
    }
    return urlPrefix;
  }

  /**
   * Walks from payloadOffset to the end of the array. A byte with a suffix entry expands, and any
   * other byte is appended as a single char, so {'a', 'b', 0x07} gives "ab.com".
   */
  public static String decodeUrl(byte[] data, int payloadOffset) {
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = payloadOffset; i < data.length; i++) {
      String s = decodeUrlSuffix(data[i]);
      if (s != null) {
        stringBuilder.append(s);
      } else {
        stringBuilder.append((char) data[i]);
      }
    }
    return stringBuilder.toString();
  }

  /**
   * parseFrame dereferences getServiceData without its own null test, so every later read there
   * depends on this check having passed.
   */
  public static boolean isEddystoneFrame(AdvertisementData data) {
    return data != null
            && data.getServiceUuids() != null
            && data.getServiceUuids().contains(SERVICE_UUID)
            && data.getServiceData(SERVICE_UUID) != null
            && data.getServiceData(SERVICE_UUID).length > 0;
  }

  /**
   * Big-endian 32-bit read: bytes 00 00 01 00 give 256, and a first byte of 0x80 or above gives a
   * negative int.
   */
  private int readInt32(byte[] source, int offset) {
    return (toUnsigned(source[offset]) << 24) + (toUnsigned(source[offset + 1]) << 16) +
            (toUnsigned(source[offset + 2]) << 8) + toUnsigned(source[offset + 3]);
  }

  public static String decodeUrlSuffix(byte suffixByte) {
    return URL_SUFFIXES.get(suffixByte);
  }

  public static String buildUrl(AdvertisementData scanRecord) {
    if (scanRecord.getServiceData(SERVICE_UUID).length < 3) {
      return "";
    }
    String prefix = decodeUrlPrefix((byte) (scanRecord.getServiceData(SERVICE_UUID)[2] & 0xf));
    String url = decodeUrl(scanRecord.getServiceData(SERVICE_UUID), 3);
    return prefix + url;
  }

  private int toUnsigned(byte b) {
    return ((int) b & 0xff);
  }

  /**
   * Big-endian unsigned 16-bit read: 0x01 0x02 gives 258.
   */
  private int readUInt16(byte[] source, int offset) {
    return toUnsigned(source[offset + 1]) + (toUnsigned(source[offset]) << 8);
  }

  /**
   * Unlike the other two frame checks, this one inspects the raw record bytes, not the service
   * data. 25 bytes are needed because parseTelemetry reads through index 24.
   */
  private boolean isTelemetryFrame(AdvertisementData data) {
    byte[] bytes = data.getBytes();
    return bytes != null && bytes.length >= 25 && (bytes[11] & 0xf0) == 0x20;
  }

  /**
   * Reads byte 0 without a length check, so it needs the non-empty service data that the frame
   * check in parseFrame guarantees.
   */
  private boolean isUidFrame(AdvertisementData data) {
    byte[] bytes = data.getServiceData(SERVICE_UUID);
    return bytes != null && (bytes[0] & 0xf0) == 0;
  }

  private boolean isUrlFrame(AdvertisementData data) {
    byte[] bytes = data.getServiceData(SERVICE_UUID);
    return bytes != null && (bytes[0] & 0xf0) == 0x10;
  }

  /**
   * Offsets are into the raw record. An unsigned 16-bit value sits at 13. A 16-bit value at 15 is
   * made signed and divided by 256. A 32-bit count sits at 17, and a 32-bit count at 21 is widened
   * to long and multiplied by 100.
   */
  private TelemetryData parseTelemetry(AdvertisementData scanRecord) {
    return new TelemetryData(
        readUInt16(scanRecord.getBytes(), 13),
        ByteUtils.toSigned(readUInt16(scanRecord.getBytes(), 15), 16) / 256.0,
        readInt32(scanRecord.getBytes(), 17),
        ((long) readInt32(scanRecord.getBytes(), 21)) * 100);
  }

  public EddystoneDevice parseFrame(
          BluetoothDevice bluetoothDevice,
          int rssi,
          AdvertisementData scanRecord,
          long timestamp) {
    if (!isEddystoneFrame(scanRecord)) {
      return null;
    }

    byte[] serviceData = scanRecord.getServiceData(SERVICE_UUID);
    // Byte 1 is read next as frameType, so two bytes are the minimum.
    if (serviceData.length < 2) {
      return null;
    }
    int frameType = serviceData[1];

    if (isUidFrame(scanRecord)) {
      // The instance id ends at index 28 (23 + 6), so the raw record needs at least 29 bytes.
      if (scanRecord.getBytes() == null || scanRecord.getBytes().length < 29) {
        return null;
      }
      String namespaceId = ByteSlice.of(scanRecord.getBytes(), 13, 10).toHexString();
      String instanceId = ByteSlice.of(scanRecord.getBytes(), 23, 6).toHexString();
      return new EddystoneDevice(
              MacAddress.fromString(bluetoothDevice.getAddress()),
              frameType,
              rssi,
              namespaceId,
              instanceId, null, null, null, null);
    } else if (isUrlFrame(scanRecord)) {
      return new EddystoneDevice(
              MacAddress.fromString(bluetoothDevice.getAddress()),
              frameType,
              rssi,
              null,
              null, buildUrl(scanRecord), null, null, null);
    } else if (isTelemetryFrame(scanRecord)) {
      // Only the telemetry form carries the scan timestamp, and it gets frame type 0 instead of
      // serviceData[1].
      long timeInMillisSinceBoot = timestamp;
      return new EddystoneDevice(
              MacAddress.fromString(bluetoothDevice.getAddress()),
              0,
              rssi,
              null,
              null, null, timeInMillisSinceBoot, parseTelemetry(scanRecord), null);
    }

    return null; // unsupported frame type
  }

  @Override
  public Object parse(ScanEvent event) {
    return parseEvent(event);
  }

  public EddystoneDevice parseEvent(ScanEvent event) {
    return parseFrame(event.device, event.rssi, event.scanRecord, event.timestamp);
  }

}
