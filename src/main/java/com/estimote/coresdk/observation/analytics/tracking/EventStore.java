/*
 * Queue of cloud events: count, read up to a batch, delete through a timestamp, append.
 */
package com.estimote.coresdk.observation.analytics.tracking;

import com.estimote.coresdk.cloud.model.CloudEvent;

import java.util.List;

public interface EventStore {
  int count();

  List<CloudEvent> getEvents(int batchSize);

  void deleteEventsUpTo(long timestamp);

  void addEvent(CloudEvent event);
}
