package com.estimote.coresdk.advertising.data;

import java.util.concurrent.TimeUnit;

/**
 * A duration decoded from a telemetry frame, kept in the unit it was sent in.
 */
public class Interval {

    public final TimeUnit unit;
    public final long value;

    public Interval(TimeUnit unit, long value) {
        this.unit = unit;
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints the value then the TimeUnit constant name, e.g. "5 SECONDS".
        return value + " " + unit;
    }
}
