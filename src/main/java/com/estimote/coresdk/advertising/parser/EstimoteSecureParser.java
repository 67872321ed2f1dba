/*
 * Builds a MirrorPacket from service data under SERVICE_UUID whose byte 0 has low nibble 6. The
 * other parsers here use the same UUID with different nibbles. The layout is a type byte, a
 * 16-byte id, a measured-power byte and an optional hardware byte. The MAC comes from the
 * Bluetooth device address, and the stored rssi is whatever deviceFilter.filter returns.
 */
package com.estimote.coresdk.advertising.parser;

import android.os.ParcelUuid;

import com.estimote.coresdk.scanning.identity.BeaconUuid;
import com.estimote.coresdk.scanning.identity.MacAddress;
import com.estimote.coresdk.model.MirrorPacket;
import com.estimote.coresdk.ranging.filter.cache.DeviceFilter;
import com.estimote.coresdk.internal.bluetooth.AdvertisementData;

import java.nio.ByteBuffer;
import java.util.UUID;

public class EstimoteSecureParser extends ScanRecordParser {

  private static final ParcelUuid SERVICE_UUID =
          new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));

  public EstimoteSecureParser(DeviceFilter deviceFilter, ResultCallback callback) {
    super(deviceFilter, callback);
  }

  /**
   * The length check comes before byte 0 is read: 18 or more bytes are needed, 1 type byte, a
   * 16-byte id and a power byte.
   */
  public static boolean isSecureFrame(AdvertisementData scanRecord) {
    return scanRecord != null
            && scanRecord.getServiceDataMap() != null
            && scanRecord.getServiceDataMap().size() != 0
            && scanRecord.getServiceData(SERVICE_UUID) != null
            && scanRecord.getServiceData(SERVICE_UUID).length >= 18
            && (scanRecord.getServiceData(SERVICE_UUID)[0] & 0x0f) == 0x06;
  }

  @Override
  protected Object parse(ScanEvent event) {
    return parseEvent(event);
  }

  protected MirrorPacket parseEvent(ScanEvent event) {
    if (!isSecureFrame(event.scanRecord)) {
      return null;
    }

    MacAddress mac = MacAddress.fromString(event.device.getAddress());
    ByteBuffer b = ByteBuffer.wrap(event.scanRecord.getServiceData(SERVICE_UUID));

    // skip the frame type byte
    b.get();

    byte[] beaconIdBytes = new byte[16];
    b.get(beaconIdBytes);
    BeaconUuid beaconId = BeaconUuid.fromBytes(beaconIdBytes);

    byte measuredPower = b.get();

    // The packet is connectable unless a hardware byte follows with bit 7 clear. An 18-byte
    // payload gives true; a 19th byte of 0x80 gives true and 0x00 gives false.
    boolean isConnectable = true;
    if (b.hasRemaining()) {
      byte hardwareByte = b.get();
      isConnectable = (hardwareByte & 0x80) > 0;
    }

    return new MirrorPacket(
            beaconId,
            mac,
            deviceFilter.filter(event.device, event.rssi, event.timestamp),
            measuredPower,
            isConnectable);
  }

}
