/*
 * Receives beacon sightings, singly with a Proximity or in bulk with an EventType;
 * AnalyticsManager implements it and stores them as events.
 */
package com.estimote.coresdk.observation.analytics.tracking;

import com.estimote.coresdk.cloud.model.EventType;
import com.estimote.coresdk.model.IBeaconDevice;
import com.estimote.coresdk.proximity.Proximity;

import java.util.Collection;

public interface ProximityListener {
  void reportSighting(IBeaconDevice device, Proximity proximity);

  void reportSightings(Collection<IBeaconDevice> devices, EventType range);
}
