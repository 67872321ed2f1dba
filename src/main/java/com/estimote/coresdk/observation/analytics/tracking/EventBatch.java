/*
 * Holds one list of events loaded from the store; its last element's timestamp marks how far a
 * successful send deletes.
 */
package com.estimote.coresdk.observation.analytics.tracking;

import com.estimote.coresdk.cloud.model.CloudEvent;

import java.util.List;

class EventBatch {
  private final List<CloudEvent> events;

  public EventBatch(List<CloudEvent> events) {
    this.events = events;
  }

  long getLastTimestamp() {
    return events.get(events.size() - 1).timestamp;
  }

  public List<CloudEvent> getEvents() {
    return events;
  }
}
