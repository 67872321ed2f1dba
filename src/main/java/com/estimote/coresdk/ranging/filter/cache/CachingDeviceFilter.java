/*
 * Gives each BluetoothDevice its own SignalFilter, created on first sighting and kept in a
 * concurrent map. Each filter call records when the device was last seen. A sweep runs on the
 * first call, then whenever more than 30 s of timestamps have passed since the last sweep, and
 * drops devices unseen for over 30 s. A dropped device that reappears gets a fresh filter, so its
 * smoothing starts over.
 */
package com.estimote.coresdk.ranging.filter.cache;

import android.bluetooth.BluetoothDevice;
import android.text.format.DateUtils;

import com.estimote.coresdk.ranging.filter.FilterFactory;
import com.estimote.coresdk.ranging.filter.FilterType;
import com.estimote.coresdk.ranging.filter.SignalFilter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class CachingDeviceFilter implements DeviceFilter {

  private final Map<BluetoothDevice, DeviceState> states = new ConcurrentHashMap<>();

  private Long lastCleanupTime;

  private final long cacheDurationMillis;

  private final FilterType filterType;

  CachingDeviceFilter() {
    // Defaults to a 10 s duration with BASIC, the pass-through filter.
    this.cacheDurationMillis = DateUtils.SECOND_IN_MILLIS * 10;
    this.filterType = FilterType.BASIC;
  }

  CachingDeviceFilter(long cacheDurationMillis, FilterType filterType) {
    this.cacheDurationMillis = cacheDurationMillis;
    this.filterType = filterType;
  }

  private DeviceState createState(BluetoothDevice device) {
    DeviceState state = new DeviceState();
    FilterFactory filterFactory = new FilterFactory();
    // The cache duration doubles as the SignalFilter timeout, which only KalmanFilter uses.
    state.filter = filterFactory.create(filterType, cacheDurationMillis);
    states.put(device, state);
    return state;
  }

  /**
   * Collects keys first and removes them afterwards, keeping removal out of the loop over
   * entrySet.
   */
  private void evictStale(long timestamp) {
    Set<BluetoothDevice> staleDevices = new HashSet<>();
    for (Map.Entry<BluetoothDevice, DeviceState> state : states.entrySet()) {
      // MINUTE_IN_MILLIS / 2 is 30000 ms: lastSeen 1000 with timestamp 32000 differs by 31000, so
      // the device is stale.
      if (timestamp - state.getValue().lastSeen > DateUtils.MINUTE_IN_MILLIS / 2) {
        staleDevices.add(state.getKey());
      }
    }

    for (BluetoothDevice staleDevice : staleDevices) {
      states.remove(staleDevice);
    }
  }

  @Override public int filter(BluetoothDevice device, int rssi, long timestamp) {
    DeviceState state = states.get(device);
    if (state == null) {
      state = createState(device);
    }
    // Stamped before the sweep, so the current device is never evicted in its own call.
    state.lastSeen = timestamp;
    if (lastCleanupTime == null || timestamp - lastCleanupTime > DateUtils.MINUTE_IN_MILLIS / 2) {
      evictStale(timestamp);
      lastCleanupTime = timestamp;
    }
    return state.filter.filter(rssi, timestamp);
  }

  private static class DeviceState {

    SignalFilter filter;

    long lastSeen;
  }
}
