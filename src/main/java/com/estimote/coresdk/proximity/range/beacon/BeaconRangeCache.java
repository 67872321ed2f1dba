/*
 * Supplies the beacon-specific steps of RegionCache: how a packet matches a tracker, how a tracker
 * takes in beacons, and what happens on enter and exit. On both enter and exit it first notifies
 * the listener with the tracker's beacons, nearest first, and then reports the same beacons to the
 * proximity listener.
 */
package com.estimote.coresdk.proximity.range.beacon;

import com.estimote.coresdk.cloud.model.EventType;
import com.estimote.coresdk.common.time.Clock;
import com.estimote.coresdk.model.IBeaconDevice;
import com.estimote.coresdk.observation.analytics.tracking.ProximityListener;
import com.estimote.coresdk.ranging.region.DistanceCalculator;
import com.estimote.coresdk.ranging.region.RegionCache;
import com.estimote.coresdk.service.RegionListener;

import java.util.List;
import java.util.Set;

/**
 * Monitors beacon regions: reports enter and exit to the listener, and the beacons involved to
 * analytics (on enter with their proximity, on exit as out of range).
 */
public class BeaconRangeCache extends RegionCache<BeaconRangeTracker, IBeaconDevice> {

    private final ProximityListener proximityListener;

    public BeaconRangeCache(Clock clock, ProximityListener proximityListener) {
        super(clock);
        this.proximityListener = proximityListener;
    }

    @Override
    protected void sendEntered(BeaconRangeTracker tracker, RegionListener listener) {
        List<IBeaconDevice> beacons = tracker.getSortedBeacons();
        listener.onEntered(tracker.region, beacons);
        for (IBeaconDevice beacon : beacons) {
            // Each beacon's proximity is worked out from its RSSI and measured power as they stand
            // at entry.
            proximityListener.reportSighting(beacon, DistanceCalculator.proximityOf(beacon.getRssi(), beacon.getMeasuredPower()));
        }
    }

    @Override
    protected void sendExited(BeaconRangeTracker tracker, RegionListener listener) {
        List<IBeaconDevice> beacons = tracker.getSortedBeacons();
        listener.onExited(tracker.region, beacons);
        // Exit reports the whole list at once with UNKNOWN instead of a computed proximity.
        proximityListener.reportSightings(beacons, EventType.UNKNOWN);
    }

    @Override
    protected void addBeacons(BeaconRangeTracker tracker, Set<IBeaconDevice> beacons) {
        // updateBeacons replaces the tracker's list with the matching, non-null beacons from this
        // set.
        tracker.updateBeacons(beacons);
    }

    @Override
    protected boolean matchesRegion(IBeaconDevice beacon, BeaconRangeTracker tracker) {
        return tracker.matchesBeacon(beacon);
    }
}
