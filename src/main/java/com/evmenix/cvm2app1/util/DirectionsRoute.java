/*
 * Holds the result of a directions request: the decoded path points, the steps and the summary,
 * distance and duration values. DirectionsFetcher fills it through the setters and add methods,
 * and getPoints is the only getter.
 */
package com.evmenix.cvm2app1.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;
import java.util.List;

public class DirectionsRoute {

  /**
   * Points from every step are appended here in order, so the list forms the whole path.
   */
  private final List<LatLng> points = new LinkedList<LatLng>();
  private int distanceMeters;
  private List<DirectionsStep> steps = new LinkedList<DirectionsStep>();
  private String summary, copyrights, warning;
  private String durationText, distanceText;
  private long durationSeconds;

  /**
   * Returns the live internal list rather than a copy.
   */
  public List<LatLng> getPoints() {
    return points;
  }

  public void setDistanceMeters(final int meters) {
    this.distanceMeters = meters;
  }

  public void setDurationSeconds(long durationSeconds) {
    this.durationSeconds = durationSeconds;
  }

  public void addStep(final DirectionsStep step) {
    steps.add(step);
  }

  public void setSummary(final String summary) {
    this.summary = summary;
  }

  public void addPoints(final List<LatLng> points) {
    this.points.addAll(points);
  }

  public void setCopyrights(final String copyrights) {
    this.copyrights = copyrights;
  }

  public void setWarning(final String warning) {
    this.warning = warning;
  }

  public void setDistanceText(final String distance) {
    this.distanceText = distance;
  }

  public void setDurationText(final String duration) {
    this.durationText = duration;
  }
}
