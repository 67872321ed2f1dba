/*
 * Chooses the smoothing FilterFactory builds: FAST_PREDICTIVE_VARIANCE for Kalman, BASIC for
 * pass-through.
 */
package com.estimote.coresdk.ranging.filter;

public enum FilterType {

  FAST_PREDICTIVE_VARIANCE, BASIC
}
