/*
 * Turns one scan event into a ConfigurableDevice for a location beacon, proximity beacon or
 * nearable, in that order of tries, and returns null when none fits. parseScanRecord runs
 * parseLocation, parseProximity and parseNearable in turn and returns the first non-null result.
 * The helper methods test connectability, pick a tx power and format version bytes. proximityCache
 * is the only state kept between events. Only parseNearable reads or writes it, learning a MAC
 * address from connectable packets and looking it up for non-connectable ones.
 */
package com.estimote.coresdk.advertising.parser;

import android.os.ParcelUuid;

import com.estimote.coresdk.model.ConfigurableDevice;
import com.estimote.coresdk.model.DeviceType;
import com.estimote.coresdk.model.NearablePacket;
import com.estimote.coresdk.ranging.filter.cache.CacheType;
import com.estimote.coresdk.ranging.filter.cache.DeviceFilter;
import com.estimote.coresdk.ranging.filter.cache.DeviceFilterBuilder;
import com.estimote.coresdk.scanning.identity.BeaconUuid;
import com.estimote.coresdk.scanning.identity.MacAddress;
import com.estimote.coresdk.internal.bluetooth.AdvertisementData;
import com.estimote.coresdk.support.bluetooth.UuidUtils;
import com.estimote.coresdk.support.text.StringMatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link ScanRecordParser} extension to parse bluetooth packages for location, proximity and nearable devices.
 * <p/>
 * Remembers the MAC address of connectable nearables, so that non-connectable packets of the same nearable can be
 * matched to it.
 */
public class BeaconScanParser extends ScanRecordParser {

  /**
   * Key used by parseLocation to fetch service data; if this key's entry is missing, no location
   * beacon is produced.
   */
  private static final ParcelUuid ESTIMOTE_SERVICE_UUID = UuidUtils.fromBytes(new byte[] { (byte) 0x9a, (byte) 0xfe });

  /**
   * Holds nearable identifier to MAC address; it is filled on connectable nearable packets and
   * read on non-connectable ones, and trimCache clears it wholesale once it holds more than 100
   * entries.
   */
  private final Map<BeaconUuid, MacAddress> proximityCache = new HashMap<>();

  private static final ParcelUuid DEVICE_INFO_UUID =
      ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb");

  private NearableParser nearableParser;

  public BeaconScanParser(DeviceFilter deviceFilter, ResultCallback callback) {
    super(deviceFilter, callback);
    // This parser is called only through parseEvent here, so the null callback never fires and the
    // NO_CACHE filter leaves RSSI unsmoothed; the decoded packet is used directly.
    nearableParser = new NearableParser(new DeviceFilterBuilder(CacheType.NO_CACHE).build(), null);
  }

  /**
   * Picks the tx power source in a fixed order: Eddystone raw byte 12 minus 41, else the last
   * manufacturer byte, else byte 6 of the info service data, else 0. For example, a raw byte 12 of
   * -18 on an Eddystone frame gives -59.
   */
  private int resolveTxPower(byte[] manufacturerData,
      AdvertisementData scanResult,
      boolean isEddystone,
      boolean hasManufacturerData,
      boolean hasInfoService) {
    int txPower;
    if (isEddystone) {
      // tx power
      txPower = scanResult.getBytes()[12] - 41;
    } else if (hasManufacturerData) {
      txPower = manufacturerData[manufacturerData.length - 1];
    } else if (hasInfoService) {
      // Index 6 is in range because hasInfoServiceOnly only passes 7-byte service data.
      txPower = scanResult.getServiceData(DEVICE_INFO_UUID)[6];
    } else {
      txPower = 0;
    }
    return txPower;
  }

  /**
   * Builds "a.b.c" from the low nibble of data[1], then the high and low nibbles of data[0];
   * data[2] is not read. For data[0]=0x21 and data[1]=0x03 the result is "3.2.1".
   */
  private String formatSoftwareVersion(byte[] data) {
    byte lowerByte = data[1];
    byte upperByte = data[0];
    return (lowerByte & 0x0F) + "." + ((upperByte & 0xF0) >> 4) + "." + (upperByte & 0xF);
  }

  /**
   * Called just before a put, so the new entry survives the clear; the map peaks at 101 entries,
   * then drops to 1 on the next new insert.
   */
  private void trimCache() {
    if (proximityCache.size() > 100) {
      proximityCache.clear();
    }
  }

  /**
   * Tests bit value 2 of the advertising flags; parseLocation and parseProximity reject packets
   * without it, while parseNearable uses it to choose between learning and looking up a MAC.
   */
  private boolean isConnectable(AdvertisementData scanResult) {
    return (scanResult.getFlags() & 2) == 2;
  }

  /**
   * True only when the service data map has exactly one entry, keyed DEVICE_INFO_UUID and exactly
   * 7 bytes long, and no manufacturer data was found for company id 76.
   */
  private boolean hasInfoServiceOnly(byte[] manufacturerData, AdvertisementData scanResult) {
    return (scanResult.getServiceDataMap() != null)
        && (scanResult.getServiceDataMap().size() == 1)
        && scanResult.getServiceDataMap().containsKey(DEVICE_INFO_UUID)
        && (((byte[]) scanResult.getServiceDataMap().get(DEVICE_INFO_UUID)).length == 7)
        && manufacturerData == null;
  }

  /**
   * Builds "a.b.c" from the high and low nibbles of data[2], then the high nibble of data[1]. For
   * data[2]=0x45 and data[1]=0x60 the result is "4.5.6".
   */
  private String formatHardwareVersion(byte[] data) {
    byte lowerByte = data[1];
    byte upperByte = data[2];
    return ((upperByte & 0xF0) >> 4) + "." + (upperByte & 0x0F) + "." + ((lowerByte & 0xF0) >> 4);
  }

  /**
   * Needs a name containing "EST" or "estimote" as judged by StringMatcher, a connectable flag,
   * and at least one payload kind: non-empty company 76 data, an Eddystone frame, or
   * info-service-only data. The identifier is the MAC without colons, so "AA:BB:CC:DD:EE:FF"
   * becomes "AABBCCDDEEFF", and the version strings stay empty.
   */
  private ConfigurableDevice parseProximity(ScanEvent scanEvent) {
    AdvertisementData scanResult = scanEvent.scanRecord;

    byte[] manufacturerData = null;
    if (scanEvent.scanRecord.getManufacturerSpecificData() != null) {
      manufacturerData = scanEvent.scanRecord.getManufacturerData(76);
    }
    boolean isEddystone = (EddystoneUrlParser.isEddystoneFrame(scanEvent.scanRecord));
    // An empty array counts as no manufacturer data, so resolveTxPower will not read its last
    // byte.
    boolean hasManufacturerData = (manufacturerData != null) && (manufacturerData.length > 0);
    boolean hasInfoService = hasInfoServiceOnly(manufacturerData, scanResult);
    boolean nameContainsEst = StringMatcher.contains("EST", scanResult.getDeviceName())
        || StringMatcher.contains("estimote", scanResult.getDeviceName());

    if ((hasManufacturerData || isEddystone || hasInfoService)
        && (nameContainsEst && isConnectable(scanResult))) {

      int txPower = resolveTxPower(manufacturerData, scanResult, isEddystone, hasManufacturerData, hasInfoService);

      return new ConfigurableDevice(DeviceType.PROXIMITY_BEACON,
          BeaconUuid.of(scanEvent.device.getAddress().replaceAll(":", "")),
          MacAddress.fromString(scanEvent.device.getAddress()), "", // software version
          "", // hardware version
          false, // moving
          false, // temperature
          scanEvent.rssi,
          txPower,
          scanEvent.timestamp);
    }

    return null;
  }

  private ConfigurableDevice parseLocation(ScanEvent scanEvent) {
    AdvertisementData scanResult = scanEvent.scanRecord;

    byte[] serviceData = null;
    if (scanResult.getServiceDataMap() != null) {
      serviceData = scanResult.getServiceData(ESTIMOTE_SERVICE_UUID);
    }
    byte[] manufacturerData = null;
    if (scanResult.getManufacturerSpecificData() != null) {
      manufacturerData = scanResult.getManufacturerData(349);
    }

    // At least 20 bytes are required, because the version copy below reads bytes 17 to 19.
    if (serviceData == null || serviceData.length < 20) {
      return null;
    }

    // packets whose first byte has a non-zero lower nibble, or that are not connectable, are skipped
    if (((serviceData[0] & 0x0F) != 0) || !isConnectable(scanResult)) {
      return null;
    }

    // For the minimum 20-byte service data, this copies 16 bytes from indexes 1 to 16, leaving out
    // the first byte and the last three bytes that carry the versions.
    byte[] uuidBytes = new byte[serviceData.length - 4];
    System.arraycopy(serviceData, 1, uuidBytes, 0, serviceData.length - 4);

    byte[] versionBytes = new byte[3];
    // data[0], data[1] and data[2] of versionBytes map to service bytes 17, 18 and 19 in the
    // formatters.
    System.arraycopy(serviceData, 17, versionBytes, 0, 3);

    boolean moving = false;
    boolean temperature = false;
    // Company 349 data starting with 0x81 holds flag bits; temperature also needs byte 5, so it
    // stays false when the data has fewer than 6 bytes.
    if (manufacturerData != null && manufacturerData.length > 2 && (manufacturerData[0] & 0xFF) == 0x81) {
      // Bit 0 of byte 1 sets moving; bit 1, together with the byte 5 versus RSSI comparison below,
      // sets temperature.
      moving = (manufacturerData[1] & 1) > 0;
      temperature = ((manufacturerData[1] >> 1) & 1) > 0 && manufacturerData.length > 5 && manufacturerData[5] <= scanEvent.rssi;
    }

    return new ConfigurableDevice(DeviceType.LOCATION_BEACON,
        BeaconUuid.of(uuidBytes),
        MacAddress.fromString(scanEvent.device.getAddress()),
        formatSoftwareVersion(versionBytes),
        formatHardwareVersion(versionBytes),
        moving,
        temperature,
        scanEvent.rssi,
        -12, // TxPower
        scanEvent.timestamp);
  }

  /**
   * Decodes a nearable and attaches a MAC address. A connectable packet gives its own address and
   * records it under the identifier. A later non-connectable packet with the same identifier
   * reuses that address. If no connectable packet has been seen for the identifier, the result is
   * null. The packet's firmware and bootloader versions fill the software and hardware version
   * slots.
   */
  private ConfigurableDevice parseNearable(ScanEvent scanEvent) {
    NearablePacket nearablePacket = nearableParser.parseEvent(scanEvent);
    if (nearablePacket != null) {
      BeaconUuid beaconUuid = BeaconUuid.of(nearablePacket.identifier);
      MacAddress macAddress;
      if (isConnectable(scanEvent.scanRecord)) {
        macAddress = MacAddress.fromString(scanEvent.device.getAddress());
        trimCache();
        proximityCache.put(beaconUuid, macAddress);
      } else {
        macAddress = proximityCache.get(beaconUuid);
      }
      if (macAddress != null) {
        return new ConfigurableDevice(DeviceType.NEARABLE, beaconUuid, macAddress,
            nearablePacket.firmwareVersion, nearablePacket.bootloaderVersion, false, false, scanEvent.rssi,
            -12 /* TxPower */, scanEvent.timestamp);
      }
    }
    return null;
  }

  /**
   * Delegates to parseScanRecord; ScanRecordParser.matches passes any non-null result to the
   * callback with the event timestamp.
   */
  @Override protected Object parse(ScanEvent scanEvent) {
    return parseScanRecord(scanEvent);
  }

  /**
   * Parses a single BLE response and returns device info (ID, signal strength, temperature,
   * movement) if available.
   */
  protected ConfigurableDevice parseScanRecord(ScanEvent scanEvent) {
    // Because location is tried first and nearable last, the nearable MAC cache is only read or
    // updated for packets that are neither location nor proximity beacons.
    ConfigurableDevice location = parseLocation(scanEvent);
    if (location != null) {
      return location;
    }
    ConfigurableDevice proximity = parseProximity(scanEvent);
    if (proximity != null) {
      return proximity;
    }
    return parseNearable(scanEvent);
  }
}
