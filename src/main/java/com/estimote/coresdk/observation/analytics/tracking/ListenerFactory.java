/*
 * Returns the shared AnalyticsManager singleton as a ProximityListener.
 */
package com.estimote.coresdk.observation.analytics.tracking;

import android.content.Context;

public class ListenerFactory {
  public ProximityListener create(Context context) {
    return AnalyticsManager.getInstance(context);
  }
}
