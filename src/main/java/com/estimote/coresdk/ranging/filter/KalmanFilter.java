/*
 * Smooths one device's RSSI stream with state carried between calls. Each call predicts from the
 * previous position and velocity over the elapsed seconds, then blends in the new reading. A gap
 * longer than the timeout restarts the state through reset. Values above 20 skip the filter
 * entirely.
 */
package com.estimote.coresdk.ranging.filter;

/**
 * Kalman filter smoothing RSSI values.
 */
class KalmanFilter implements SignalFilter {

  private Long lastTimestamp;

  private double position;

  private double velocity;

  private double estimate;

  private double variance;

  private double noise;

  private double gain;

  private double crossVariance;

  /**
   * The constructor always overwrites this default.
   */
  private double timeoutSeconds = 5.0;

  KalmanFilter(long timeoutMillis) {
    // Converts to seconds to match dt, so 10000 ms becomes 10.0.
    timeoutSeconds = timeoutMillis / 1000.0;
    reset();
  }

  private void reset() {
    // Starts from -128 with a very large variance, so early readings dominate the estimate.
    position = -128;
    velocity = 0.0;
    estimate = position;
    variance = 1E8;

    noise = 1E8;
    gain = 0.0;
    crossVariance = 0.0;
  }

  @Override public int filter(int rssi, long timestamp) {
    // Such values are returned unchanged and leave the state and lastTimestamp untouched.
    if (rssi > 20) {
      return rssi;
    }

    double rawRSSI = rssi;

    // On the very first call dt stays 0, so no time-based prediction is applied.
    double dt = 0.0;
    if (lastTimestamp != null) {
      dt = (timestamp - lastTimestamp) / 1000.0;
      // A gap above the timeout, e.g. 6 s against 5.0, discards the history as if the device were
      // new.
      if (dt > timeoutSeconds) {
        reset();
        lastTimestamp = timestamp;
      }
    }

    lastTimestamp = timestamp;

    // Snapshots the old values, because every new value below is computed from the previous step,
    // not from partly updated fields.
    double oldPosition = position;
    double oldVelocity = velocity;
    double oldVariance = variance;
    double oldGain = gain;
    double oldCrossVariance = crossVariance;
    double oldNoise = noise;

    double processNoise = .04;
    double sensorNoise = 0.50;

    double noiseStep = dt * oldNoise;
    double gainStep = noiseStep + oldGain;

    double innovation = -rawRSSI + dt * oldVelocity + oldPosition;
    double denominator = ((gainStep + oldCrossVariance) * dt + oldVariance + 81.0) * 0.5 + 2.0 * dt;

    velocity = oldVelocity - gainStep * 0.5 * innovation / denominator;
    position = rawRSSI + innovation * 40.5 / denominator;
    noise =
        oldNoise + dt * processNoise / sensorNoise - (noiseStep + oldCrossVariance) * gainStep * 0.5 / denominator;
    gain = gainStep * 81.0 * 0.5 / denominator;
    crossVariance = gain;
    variance = 81.0 - 3280.5 / denominator;

    estimate = position;
    rawRSSI = estimate;

    // Floors toward negative infinity: -60.3 becomes -61.
    return (int) Math.floor(rawRSSI);
  }
}
