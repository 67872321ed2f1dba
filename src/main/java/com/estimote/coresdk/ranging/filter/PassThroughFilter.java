/*
 * Returns each RSSI unchanged, ignoring the time; used for BASIC.
 */
package com.estimote.coresdk.ranging.filter;

class PassThroughFilter implements SignalFilter {

  @Override public int filter(int rssi, long nowTimeMillis) {
    return rssi;
  }
}
