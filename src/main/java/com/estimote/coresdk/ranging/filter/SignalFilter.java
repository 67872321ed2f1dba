package com.estimote.coresdk.ranging.filter;

/**
 * Adjusts incoming RSSI value.
 */
public interface SignalFilter {

  /**
   * Filters incoming RSSI value and returns the adjusted one.
   *
   * @param rssi raw RSSI value
   * @param nowTimeMillis current time in millis
   * @return adjusted RSSI value
   */
  int filter(int rssi, long nowTimeMillis);
}
