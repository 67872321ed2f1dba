/*
 * Decodes an identifier frame: service data under SERVICE_UUID whose byte 0 has low nibble 1. The
 * high nibble of byte 0 picks between two forms. The short form has an 8-byte id and one byte
 * packing both power and level; the long form has a 16-byte id followed by separate power and
 * level bytes. parseEvent calls deviceFilter.filter first, before any frame check, and its return
 * value becomes the packet's rssi.
 */
package com.estimote.coresdk.advertising.parser;

import android.os.ParcelUuid;

import com.estimote.coresdk.scanning.identity.BeaconUuid;
import com.estimote.coresdk.model.LocationPacket;
import com.estimote.coresdk.ranging.filter.cache.DeviceFilter;
import com.estimote.coresdk.cloud.model.RangeLevel;
import com.estimote.coresdk.internal.bluetooth.AdvertisementData;

import java.nio.ByteBuffer;
import java.util.UUID;

public class EstimoteIdParser extends ScanRecordParser {

  private static final ParcelUuid SERVICE_UUID =
          new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));

  /**
   * Indexed by the low two bits of the level, so level 2 gives 38 and level 0 gives 0.
   */
  private static int[] FRAME_SLOTS = new int[] { 0, 37, 38, 39 };

  public EstimoteIdParser(DeviceFilter deviceFilter, ResultCallback callback) {
    super(deviceFilter, callback);
  }

  /**
   * Keyed on the low nibble and not in rising order: 0x03 maps to LEVEL_7 and 0x06 to LEVEL_4.
   * Nibbles 8 to 15 also give LEVEL_4.
   */
  private RangeLevel toLevel(byte powerBits) {
    switch ((byte) (powerBits & 0x0f)) {
      case 0x00: return RangeLevel.LEVEL_1;
      case 0x01: return RangeLevel.LEVEL_2;
      case 0x02: return RangeLevel.LEVEL_3;
      case 0x03: return RangeLevel.LEVEL_7;
      case 0x04: return RangeLevel.LEVEL_5;
      case 0x05: return RangeLevel.LEVEL_6;
      case 0x06: return RangeLevel.LEVEL_4;
      case 0x07: return RangeLevel.LEVEL_8;
      default: return RangeLevel.LEVEL_4;
    }
  }

  private static boolean isEstimoteIdFrame(AdvertisementData scanRecord) {
    return scanRecord != null
            && scanRecord.getServiceDataMap() != null
            && scanRecord.getServiceDataMap().size() != 0
            && scanRecord.getServiceData(SERVICE_UUID) != null
            && scanRecord.getServiceData(SERVICE_UUID).length > 0
            && (scanRecord.getServiceData(SERVICE_UUID)[0] & 0x0f) == 0x01;
  }

  public LocationPacket parseIdentifier(AdvertisementData scanRecord, int rssi) {
    if (!isEstimoteIdFrame(scanRecord)) {
      return null;
    }

    ByteBuffer buffer = ByteBuffer.wrap(scanRecord.getServiceData(SERVICE_UUID));

    byte flags = buffer.get();

    int subframe = (flags & 0xf0) >> 4;
    int idSize = subframe == 0 ? 8 : 16;

    // The short form needs 9 bytes after byte 0 and the long form 18, so byte 0 = 0x11 requires a
    // 19-byte payload.
    if (buffer.remaining() < idSize + (subframe == 0 ? 1 : 2)) {
      return null;
    }

    byte[] id = new byte[idSize];
    buffer.get(id);
    BeaconUuid beaconId = BeaconUuid.fromBytes(id);

    byte measuredPowerOrLevel = buffer.get();

    byte level, power;
    // In the short form one byte splits in two: 0x23 takes its power from LEVEL_7 (low nibble 3)
    // and gives level 2, hence slot 38.
    if (subframe == 0) {
      power = (byte) toLevel(measuredPowerOrLevel).power;
      level = (byte) ((measuredPowerOrLevel >> 4) & 0x0f);
    } else {
      level = buffer.get();
      power = measuredPowerOrLevel;
    }

    int intervalSlot = FRAME_SLOTS[level & 0x03];

    return new LocationPacket(beaconId, rssi, power, intervalSlot);
  }

  @Override
  protected Object parse(ScanEvent event) {
    return parseEvent(event);
  }

  protected LocationPacket parseEvent(ScanEvent event) {
    return parseIdentifier(event.scanRecord, deviceFilter.filter(event.device, event.rssi, event.timestamp));
  }
}
