package com.estimote.coresdk.ranging.filter.cache;

import android.bluetooth.BluetoothDevice;

/**
 * Filters the RSSI of the given device.
 */
public interface DeviceFilter {

  /**
   * Filters (smoothes) the RSSI of the given device.
   *
   * @param device scanned device
   * @param rssi raw, non-filtered RSSI
   * @param timestamp time in millis
   * @return filtered RSSI
   */
  int filter(BluetoothDevice device, int rssi, long timestamp);
}
