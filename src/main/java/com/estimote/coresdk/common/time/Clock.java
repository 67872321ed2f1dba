package com.estimote.coresdk.common.time;

import android.os.SystemClock;

/**
 * A little wrapper for {@link SystemClock} and {@link System#currentTimeMillis()}.
 */
public class Clock {
    /**
     * Wall-clock time can jump when the user or network changes the clock; elapsed realtime
     * cannot, and keeps counting through deep sleep.
     */
    public long getWallClockTime() {
        return System.currentTimeMillis();
    }

    /**
     * Use this for intervals and timeouts. It counts from boot, so values from different boots
     * cannot be compared.
     */
    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
