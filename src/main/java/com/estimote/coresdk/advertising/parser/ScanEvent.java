/*
 * Immutable holder for one scan result, read field by field by the parsers. The telemetry parser
 * treats timestamp as milliseconds on the boot-relative elapsed clock.
 */
package com.estimote.coresdk.advertising.parser;

import android.bluetooth.BluetoothDevice;

import com.estimote.coresdk.internal.bluetooth.AdvertisementData;

public class ScanEvent {

  public final BluetoothDevice device;
  public final int rssi;
  public final AdvertisementData scanRecord;
  public final long timestamp;

  public ScanEvent(BluetoothDevice device, int rssi, AdvertisementData scanRecord, long timestamp) {
    this.device = device;
    this.rssi = rssi;
    this.scanRecord = scanRecord;
    this.timestamp = timestamp;
  }

}
