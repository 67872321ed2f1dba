package com.estimote.coresdk.ranging.filter.cache;

import android.bluetooth.BluetoothDevice;

/**
 * Returns the RSSI of the given device unchanged.
 */
class PassThroughDeviceFilter implements DeviceFilter {

  /**
   * Returns the RSSI as given; the device and timestamp are not used.
   */
  @Override public int filter(BluetoothDevice device, int rssi, long timestamp) {
    return rssi;
  }
}
