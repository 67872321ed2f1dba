package com.estimote.coresdk.ranging.processor;

import com.estimote.coresdk.model.BasePacket;
import com.estimote.coresdk.advertising.parser.ScanEvent;

/**
 * Processes incoming {@code ScanEvent} and emits beacon family specific {@code BasePacket} model.
 */
public interface PacketProcessor {

  /**
   * Sets beacon packet listener.
   *
   * @param listener may be null
   */
  void setListener(Listener listener);

  /**
   * Tries to parse the scanEvent and pass it to listener.
   *
   * @param e scan event
   * @return false when the device couldn't be parsed, true otherwise
   */
  boolean accept(ScanEvent e);

  /**
   * Receives every recognized packet along with the scan event's timestamp.
   */
  interface Listener {

    void onPacket(BasePacket basePacket, long nowTimeMillis);
  }
}
