/*
 * Tests one scan event; BeaconFilterSet combines several of these with OR.
 */
package com.estimote.coresdk.advertising.parser;

public interface BeaconFilter {
  boolean matches(ScanEvent event);
}
