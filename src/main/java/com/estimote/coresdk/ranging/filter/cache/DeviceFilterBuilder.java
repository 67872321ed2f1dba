/*
 * Collects settings for a DeviceFilter: cache type, a 5000 ms timeout and FAST_PREDICTIVE_VARIANCE
 * smoothing. build returns a CachingDeviceFilter for SIMPLE_CACHE and a pass-through filter
 * otherwise. No method changes filterType.
 */
package com.estimote.coresdk.ranging.filter.cache;

import com.estimote.coresdk.ranging.filter.FilterType;

public class DeviceFilterBuilder {

  private static final FilterType DEFAULT_FILTER_TYPE = FilterType.FAST_PREDICTIVE_VARIANCE;

  private CacheType cacheType;

  private long timeoutMillis;

  private FilterType filterType;

  public DeviceFilterBuilder(CacheType cacheType) {
    this.cacheType = cacheType;
    timeoutMillis = 5000;
    filterType = DEFAULT_FILTER_TYPE;
  }

  public DeviceFilter build() {
    switch (cacheType) {
      case SIMPLE_CACHE:
        return new CachingDeviceFilter(timeoutMillis, filterType);
      default:
        return new PassThroughDeviceFilter();
    }
  }

  /**
   * The timeout becomes the cache duration and the Kalman timeout; with NO_CACHE it has no effect.
   */
  public DeviceFilterBuilder setTimeoutMillis(long timeoutMillis) {
    this.timeoutMillis = timeoutMillis;
    return this;
  }
}
