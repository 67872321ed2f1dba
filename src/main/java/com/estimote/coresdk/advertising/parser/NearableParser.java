/*
 * Decodes a 20-byte manufacturer-specific record under manufacturer id 349, from an advertisement
 * with an empty service data map, into a NearablePacket. Byte 0 must equal 1; every other field
 * comes from fixed bytes. The id is bytes 1 to 8 and the versions are bytes 9 and 10. Temperature
 * uses bytes 11 to 12 and voltage uses bits of bytes 12 to 13. Acceleration is bytes 14 to 16, the
 * durations are bytes 17 to 18, and byte 19 holds firmware state and range level. Several bytes
 * are shared bit by bit, so the readers mask before combining. rssi passes through unchanged.
 */
package com.estimote.coresdk.advertising.parser;

import com.estimote.coresdk.model.NearablePacket;
import com.estimote.coresdk.ranging.filter.cache.DeviceFilter;
import com.estimote.coresdk.cloud.model.RangeLevel;
import com.estimote.coresdk.internal.bluetooth.AdvertisementData;
import com.estimote.coresdk.internal.util.bytes.ByteSlice;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class NearableParser extends ScanRecordParser {

  public NearableParser(DeviceFilter deviceFilter, ResultCallback callback) {
    super(deviceFilter, callback);
  }

  /**
   * Signed byte times 15.625: 64 gives 1000.0 and -64 gives -1000.0.
   */
  private double toAcceleration(byte acceleration) {
    return ((double) acceleration) * 15.625;
  }

  /**
   * The low 12 bits of the little-endian pair at 11 to 12 are a two's-complement value in 1/16
   * steps, shifted left to put the sign at bit 15. 0x0190 gives 25.0 and 0x0FF0 gives -1.0.
   * Positive results round up at the third decimal, negative ones round down.
   */
  private double readTemperature(byte[] d) {
    int temperatureBytes = ((d[12] & 0xFF) << 8) + (d[11] & 0xFF);
    int temperatureBits = (temperatureBytes & 0x0FFF) << 4;
    double temperature = (temperatureBits & 0x8000) == 0
            ? Math.ceil(((temperatureBits & 0xFFFF) / 256.0) * 1000)
            : Math.floor((((temperatureBits & 0x7FFF) - 32768) / 256.0) * 1000);
    return temperature / 1000;
  }

  /**
   * The UUID is the fixed prefix plus the first 8 hex digits of the id. Digits 8 to 11 become the
   * major and the rest the minor, so an id ending in 89abcdef gives major 35243 and minor 52719.
   */
  private BeaconRegion toNearableId(String hexId) {
    String uuid = "d0d3fa86-ca76-45ec-9bd9-6af4";
    return new BeaconRegion(
            "nearable-" + hexId,
            UUID.fromString(uuid + hexId.substring(0, 8)),
            Integer.parseInt(hexId.substring(8, 12), 16),
            Integer.parseInt(hexId.substring(12), 16)
    );
  }

  /**
   * Bands: 2.95 and above is HIGH, 2.70 up to 2.95 is MEDIUM, anything above 0 is LOW, and 0 (all
   * voltage bits clear) is UNKNOWN.
   */
  private NearablePacket.BatteryLevel toBatteryLevel(double voltage, double temperature) {
    if (voltage >= 2.95) {
      return NearablePacket.BatteryLevel.HIGH;
    } else if (voltage < 2.95 && voltage >= 2.70) {
      return NearablePacket.BatteryLevel.MEDIUM;
    } else if (voltage > 0) {
      return NearablePacket.BatteryLevel.LOW;
    } else {
      return NearablePacket.BatteryLevel.UNKNOWN;
    }
  }

  private NearablePacket parseNearable(AdvertisementData advertisementData, int rssi) {
    if (!isNearableFrame(advertisementData)) {
      return null;
    }

    byte[] d = advertisementData.getManufacturerSpecificData(349);

    boolean isValid = d[0] == 0x01;
    if (!isValid) {
      return null;
    }

    String hexId = ByteSlice.of(d, 1, 8).toHexString();
    BeaconRegion id = toNearableId(hexId);
    NearablePacket.FirmwareState firmwareState = toFirmwareType(d[19]);
    // Byte 10 feeds both the firmware and bootloader versions.
    String hardwareVersion = toHardwareVersion(d[9]);
    String firmwareVersion = toSoftwareVersion(d[10]);
    String bootloaderVersion = toBootloaderVersion(d[10]);
    double temperature = readTemperature(d);
    boolean isMoving = isFlagSet(d[13]);
    double accX = toAcceleration(d[14]);
    double accY = toAcceleration(d[15]);
    double accZ = toAcceleration(d[16]);
    long currentStateDuration = toDuration(d[17]);
    long previousStateDuration = toDuration(d[18]);
    double primaryValue = readPrimaryValue(d);
    double secondaryValue = readSecondaryValue(d);
    // readPrimaryValue and readSecondaryValue test bit 7 of byte 13 in opposite ways, so only one
    // returns the voltage and the sum is that voltage.
    NearablePacket.BatteryLevel batteryLevel = toBatteryLevel(primaryValue + secondaryValue, temperature);
    RangeLevel rangeLevel = toRangeLevel(d[19]);

    return new NearablePacket(
            hexId,
            id,
            firmwareState,
            hardwareVersion,
            firmwareVersion,
            bootloaderVersion,
            temperature,
            rssi,
            isMoving,
            accX,
            accY,
            accZ,
            currentStateDuration,
            previousStateDuration,
            batteryLevel,
            rangeLevel
    );
  }

  /**
   * Exactly 20 bytes guarantees the fixed reads up to index 19 in parseNearable.
   */
  public static boolean isNearableFrame(AdvertisementData scanRecord) {
    return scanRecord != null
            && scanRecord.getServiceDataMap() != null
            && scanRecord.getServiceDataMap().size() == 0
            && scanRecord.getManufacturerSpecificData(349) != null
            && scanRecord.getManufacturerSpecificData(349).length == 20;
  }

  private double readPrimaryValue(byte[] d) {
    if ((d[13] & 0x80) != 0) {
      return 0;
    }

    return readVoltage(d);
  }

  /**
   * Reads bit 6 of byte 19; the low nibble of the same byte feeds toRangeLevel.
   */
  private NearablePacket.FirmwareState toFirmwareType(byte mask) {
    boolean isApp = (mask & 0x40) == 0x40;
    return (isApp)
            ? NearablePacket.FirmwareState.APP
            : NearablePacket.FirmwareState.BOOTLOADER;
  }

  private double readSecondaryValue(byte[] d) {
    if ((d[13] & 0x80) == 0) {
      return 0;
    }

    return readVoltage(d);
  }

  private String toHardwareVersion(byte id) {
    switch (id) {
      case 0x01: return "D3.2";
      case 0x02: return "D3.3";
      case 0x03: return "D3.4";
      case 0x04: return "SB0";
      default: return "Unknown";
    }
  }

  /**
   * Bits 4 to 13 of the little-endian pair at 12 to 13 give 0 to 1023. This is scaled by the
   * reference and rounded to three decimals: 840 gives 2.956 and 770 gives 2.71.
   */
  private double readVoltage(byte[] d) {
    double reference = 3.5999999999999996;
    int maximum = 1023;
    int voltageBits = (((d[13] & 0xFF) << 8) + (d[12] & 0xFF)) >>> 4 & 0x03FF;
    double voltageValue = voltageBits * reference / maximum * 1000;
    return Math.round(voltageValue) / 1000.0;
  }

  /**
   * 0x81 gives "SA1.0.0" and 0x82 gives "SA1.0.1". These codes do not overlap the bootloader's
   * 0x01, so at most one of the two strings is known.
   */
  private String toSoftwareVersion(byte version) {
    String versionNumber = "1.0.";
    switch (version) {
      case ((byte) 0x81): return "SA" + versionNumber + 0;
      case ((byte) 0x82): return "SA" + versionNumber + 1;
      default: return "Unknown";
    }
  }

  private String toBootloaderVersion(byte version) {
    String versionNumber = "1.0.";
    switch (version) {
      case 0x01: return "SB" + versionNumber + 0;
      default: return "Unknown";
    }
  }

  /**
   * The same table as toLevel in the identifier parser, including LEVEL_7 for 3 and LEVEL_4 for 6
   * and for nibbles 8 to 15.
   */
  private RangeLevel toRangeLevel(byte rangeLevel) {
    switch ((byte) (rangeLevel & 0x0f)) {
      case 0x00:
        return RangeLevel.LEVEL_1;
      case 0x01:
        return RangeLevel.LEVEL_2;
      case 0x02:
        return RangeLevel.LEVEL_3;
      case 0x03:
        return RangeLevel.LEVEL_7;
      case 0x04:
        return RangeLevel.LEVEL_5;
      case 0x05:
        return RangeLevel.LEVEL_6;
      case 0x06:
        return RangeLevel.LEVEL_4;
      case 0x07:
        return RangeLevel.LEVEL_8;
      default:
        return RangeLevel.LEVEL_4;
    }
  }

  /**
   * The top two bits are the unit and the low six the count, with the result in seconds: 0x45 is
   * 300 and 0xC5 is 432,000. A day count of 32 or more means weeks, so 0xE2 is 2 weeks =
   * 1,209,600.
   */
  private long toDuration(byte stateDuration) {
    byte duration = (byte) (stateDuration & 0x3f);
    byte unit = (byte) (((stateDuration >>> 6) & 0x03));
    switch (unit) {
      case 0x00:
        return duration;
      case 0x01:
        return TimeUnit.MINUTES.toSeconds(duration);
      case 0x02:
        return TimeUnit.HOURS.toSeconds(duration);
      default:
        return duration < 32
                ? TimeUnit.DAYS.toSeconds(duration)
                : TimeUnit.DAYS.toSeconds(duration - 32) * 7;
    }
  }

  /**
   * Bit 6; applied to byte 13, it gives the moving flag, while bit 7 of that byte chooses between
   * primary and secondary voltage.
   */
  private boolean isFlagSet(byte value) {
    return (value & 0x40) == 0x40;
  }

  @Override
  protected Object parse(ScanEvent event) {
    return parseEvent(event);
  }

  protected NearablePacket parseEvent(ScanEvent event) {
    return parseNearable(event.scanRecord, event.rssi);
  }

}
