/*
 * Holds one route step: start position, plain instructions, distance, heading and maneuver. copy
 * gives DirectionsFetcher a separate instance for each list entry.
 */
package com.evmenix.cvm2app1.util;

import com.google.android.gms.maps.model.LatLng;

public class DirectionsStep {

  private LatLng location;
  private String instructions, maneuver;
  private int distanceMeters;
  private double heading;

  /**
   * Copies all five fields; LatLng is immutable, so sharing the location is enough.
   */
  public DirectionsStep copy() {
    DirectionsStep step = new DirectionsStep();

    step.location = this.location;
    step.instructions = this.instructions;
    step.distanceMeters = this.distanceMeters;
    step.heading = this.heading;
    step.maneuver = this.maneuver;

    return step;
  }

  public void setDistanceMeters(final int meters) {
    this.distanceMeters = meters;
  }

  public void setLocation(final LatLng location) {
    this.location = location;
  }

  public void setInstructions(final String instructions) {
    this.instructions = instructions;
  }
}
