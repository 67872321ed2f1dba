/*
 * Tracks, per region identifier, whether matching packets were seen recently, and reports enter
 * and exit through the abstract hooks. The single-packet update marks matching trackers as seen
 * now and enters those not yet inside. The list update handles trackers already inside: it adds
 * their matching packets and exits those whose last sighting is too old. Both paths change the
 * same tracker fields, and only the single-packet update sets lastSeenMillis.
 */
package com.estimote.coresdk.ranging.region;

import com.estimote.coresdk.common.time.Clock;
import com.estimote.coresdk.proximity.range.RangePool;
import com.estimote.coresdk.service.RegionListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Monitoring state machine: a region is entered on its first matching packet, and exited once no
 * matching packet has come for {@link #EXIT_TIMEOUT_MILLIS}, checked at the end of each scan cycle.
 */
public abstract class RegionCache<T extends RegionTracker, P> implements RangePool<T, P> {

    /**
     * A region last seen at 10000 ms is still inside at 40000, since 30000 is not greater than the
     * timeout, and exits at the first list update after that.
     */
    public static final long EXIT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);

    private final Clock clock;
    /**
     * Keyed by getIdentifier; insertion order sets the order regions are checked in.
     */
    private final Map<String, T> trackers = new LinkedHashMap<>();

    protected RegionCache(Clock clock) {
        this.clock = clock;
    }

    protected abstract void sendEntered(T tracker, RegionListener listener);

    protected abstract void sendExited(T tracker, RegionListener listener);

    protected abstract void addBeacons(T tracker, Set<P> beacons);

    protected abstract boolean matchesRegion(P beacon, T tracker);

    /** A region already watched under the same identifier keeps its state. */
    @Override
    public void add(T tracker) {
        // The first tracker under an identifier stays, and a later duplicate is ignored.
        if (!trackers.containsKey(tracker.getIdentifier())) {
            trackers.put(tracker.getIdentifier(), tracker);
        }
    }

    @Override
    public void remove(String key) {
        trackers.remove(key);
    }

    @Override
    public boolean isActive() {
        return hasRegions();
    }

    @Override
    public boolean hasRegions() {
        return !trackers.isEmpty();
    }

    @Override
    public void update(P beacon, RegionListener listener) {
        // One timestamp serves every tracker matched by this packet.
        long now = clock.getElapsedRealtime();
        for (T tracker : trackers.values()) {
            if (matchesRegion(beacon, tracker)) {
                // Refreshed on every match, even while inside, which pushes the exit back.
                tracker.lastSeenMillis = now;
                // Entry fires once, and the hook gets only this one packet.
                if (!tracker.inside) {
                    tracker.inside = true;
                    addBeacons(tracker, Collections.singleton(beacon));
                    sendEntered(tracker, listener);
                }
            }
        }
    }

    @Override
    public void update(List<P> beacons, RegionListener listener) {
        long now = clock.getElapsedRealtime();
        for (T tracker : trackers.values()) {
            // The list update never enters a region.
            if (!tracker.inside) {
                continue;
            }
            // A HashSet drops packets that are equal by P's equals.
            Set<P> matching = new HashSet<>();
            for (P beacon : beacons) {
                if (matchesRegion(beacon, tracker)) {
                    matching.add(beacon);
                }
            }
            // The hook is never called with an empty set.
            if (!matching.isEmpty()) {
                addBeacons(tracker, matching);
            }
            // Checked even when the list matched, because matching here does not refresh
            // lastSeenMillis.
            if (now - tracker.lastSeenMillis > EXIT_TIMEOUT_MILLIS) {
                tracker.inside = false;
                sendExited(tracker, listener);
            }
        }
    }
}
