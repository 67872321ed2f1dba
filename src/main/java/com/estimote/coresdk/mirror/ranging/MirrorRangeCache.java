/*
 * Adapts the generic RegionCache to mirror packets by handing each hook to a MirrorRangeTracker.
 * The tracker does the beacon matching and storage. Enter and exit events report the tracker's
 * region with its beacons sorted by estimated distance.
 */
package com.estimote.coresdk.mirror.ranging;

import com.estimote.coresdk.common.time.Clock;
import com.estimote.coresdk.model.MirrorPacket;
import com.estimote.coresdk.ranging.region.RegionCache;
import com.estimote.coresdk.service.RegionListener;

import java.util.Set;

/**
 * A {@link RegionCache} subclass that uses {@link MirrorRangeTracker} objects
 * as its region type.
 */
public class MirrorRangeCache extends RegionCache<MirrorRangeTracker, MirrorPacket> {

    public MirrorRangeCache(Clock clock) {
        super(clock);
    }

    @Override
    protected void sendEntered(MirrorRangeTracker tracker, RegionListener listener) {
        // getSortedBeacons sorts the tracker's own list in place and passes that same list to the
        // listener.
        listener.onEntered(tracker.region, tracker.getSortedBeacons());
    }

    @Override
    protected void addBeacons(MirrorRangeTracker tracker, Set<MirrorPacket> beacons) {
        // Replaces the tracker's previous packets, keeping only the ones that match its region.
        tracker.updateBeacons(beacons);
    }

    @Override
    protected boolean matchesRegion(MirrorPacket beacon, MirrorRangeTracker region) {
        return region.matchesBeacon(beacon);
    }

    @Override
    protected void sendExited(MirrorRangeTracker tracker, RegionListener listener) {
        listener.onExited(tracker.region, tracker.getSortedBeacons());
    }
}
