package com.estimote.coresdk.advertising.parser;

import com.estimote.coresdk.common.util.SdkLogger;
import com.estimote.coresdk.ranging.filter.cache.DeviceFilter;

/**
 * Parses {@code ScanEvent} and returns beacon family specific model of {@code T} type.
 */
public abstract class ScanRecordParser<T> implements BeaconFilter {

  /** Cache for raw RSSI to smooth it out. */
  public DeviceFilter deviceFilter;

  /** Callback for parsed beacon. */
  public ResultCallback<T> callback;

  /**
   * Constructor.
   */
  public ScanRecordParser(DeviceFilter deviceFilter, ResultCallback<T> callback) {
    this.deviceFilter = deviceFilter;
    this.callback = callback;
  }

  /**
   * Parses the scanEvent.
   *
   * @param e scan event
   * @return device specific structure ({T}) for given scanEvent
   */
  protected abstract T parse(ScanEvent e);

  /**
   * Returns true only when a result was parsed and a callback was present; parser exceptions are
   * logged and count as no match.
   */
  @Override public boolean matches(ScanEvent event) {
    try {
      T result = parse(event);
      // When there is no callback, a packet that parses is still reported as not matched.
      if (result != null && callback != null) {
        callback.onResult(result, event.timestamp);
        return true;
      }
    } catch (Exception e) {
      SdkLogger.logErrorMessage("Unable to parse scan record: " + e.getMessage());
    }
    return false;
  }

  public interface ResultCallback<T> {

    /**
     * Called when the bluetooth device is parsed.
     *
     * @param result parsed bluetooth device
     */
    void onResult(T result, long timestamp);
  }
}
