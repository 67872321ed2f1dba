/*
 * Maps FAST_PREDICTIVE_VARIANCE to a KalmanFilter using the timeout; any other type gets a
 * PassThroughFilter that ignores it.
 */
package com.estimote.coresdk.ranging.filter;

public class FilterFactory {

  public SignalFilter create(FilterType filterType, long timeoutMillis) {
    switch (filterType) {
      case FAST_PREDICTIVE_VARIANCE:
        return new KalmanFilter(timeoutMillis);
      default:
        return new PassThroughFilter();
    }
  }
}
