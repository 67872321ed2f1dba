/*
 * Decodes Eddystone UID frames into a BeaconId and returns null for anything else. hasServiceData
 * checks for non-empty service data under the Eddystone service UUID, and isUidFrame then reads
 * the frame type. parseFrame builds the BeaconId from raw record bytes 12 and 13 onwards. parse
 * and parseRecord only unpack the ScanEvent into parseFrame.
 */
package com.estimote.coresdk.advertising.parser;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.estimote.coresdk.model.BeaconId;
import com.estimote.coresdk.ranging.filter.cache.DeviceFilter;
import com.estimote.coresdk.scanning.identity.MacAddress;
import com.estimote.coresdk.internal.bluetooth.AdvertisementData;
import com.estimote.coresdk.internal.util.bytes.ByteSlice;

import java.util.UUID;

/**
 * A {@link ScanRecordParser} class for parsing Eddystone UIDs (and ignoring URLs).
 */
public class EddystoneParser extends ScanRecordParser {

  private static final ParcelUuid EDDYSTONE_SERVICE_UUID = new ParcelUuid(
      UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));

  public EddystoneParser(DeviceFilter deviceFilter, ResultCallback callback) {
    super(deviceFilter, callback);
  }

  /**
   * Parses an Eddystone frame.
   */
  public BeaconId parseFrame(BluetoothDevice scanDevice, int rssi, AdvertisementData scanResult, long timestamp) {
    // hasServiceData runs first, so isUidFrame only reads raw byte 11 once Eddystone service data
    // is present.
    if (hasServiceData(scanResult) && isUidFrame(scanResult)) {
      // Offsets index the whole raw record from getBytes, not the service data. The second
      // argument is byte 12, and the last is ByteSlice.extract with offset 13 and length argument
      // 8.
      return new BeaconId(MacAddress.fromString(scanDevice.getAddress()),
          scanResult.getBytes()[12],
          rssi,
          ByteSlice.extract(scanResult.getBytes(), 13, 8));
    }
    return null;
  }

  public boolean hasServiceData(AdvertisementData scanResult) {

    // The short-circuit order keeps each null check ahead of the call that depends on it.
    return scanResult != null
        && scanResult.getServiceUuids() != null
        && scanResult.getServiceUuids().contains(EDDYSTONE_SERVICE_UUID)
        && scanResult.getServiceData(EDDYSTONE_SERVICE_UUID) != null
        && scanResult.getServiceData(EDDYSTONE_SERVICE_UUID).length > 0;
  }

  @Override protected Object parse(ScanEvent scanEvent) {
    return parseRecord(scanEvent);
  }

  /**
   * Only the high nibble of raw byte 11 is tested: 0x00 and 0x05 pass, while 0x10 fails.
   */
  public boolean isUidFrame(AdvertisementData scanResult) {
    // frame type is uid
    return (scanResult.getBytes()[11] & 0xf0) == 0x00;
  }

  protected BeaconId parseRecord(ScanEvent scanEvent) {
    return parseFrame(scanEvent.device, scanEvent.rssi, scanEvent.scanRecord, scanEvent.timestamp);
  }
}
