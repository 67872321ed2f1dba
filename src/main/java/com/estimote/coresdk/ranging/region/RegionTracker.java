package com.estimote.coresdk.ranging.region;

/**
 * One watched region with the monitoring state {@link RegionCache} keeps for it.
 */
public abstract class RegionTracker {

    /** Whether the region has been entered and not exited since. */
    boolean inside;

    /** Elapsed realtime of the last matching packet. */
    long lastSeenMillis;

    /**
     * This is the key in RegionCache; a second tracker with the same identifier is ignored.
     */
    public abstract String getIdentifier();
}
