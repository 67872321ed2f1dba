/*
 * Keeps one tracker per region identifier, in insertion order. On each notifyRanges call it
 * refreshes every tracker from the same beacon list, reports each matched beacon's proximity, and
 * then calls onRanged.
 */
package com.estimote.coresdk.proximity.range.beacon;

import com.estimote.coresdk.model.IBeaconDevice;
import com.estimote.coresdk.observation.analytics.tracking.ProximityListener;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.ranging.region.DistanceCalculator;
import com.estimote.coresdk.ranging.region.RegionManager;
import com.estimote.coresdk.service.RegionListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ranges beacon regions: each cycle every region gets its matching beacons, nearest first, and
 * each beacon's proximity goes to analytics.
 */
public class BeaconRangeManager implements RegionManager<BeaconRegion, IBeaconDevice> {

    private final ProximityListener proximityListener;
    /**
     * A LinkedHashMap keeps the onRanged calls in the order the regions were added.
     */
    private final Map<String, BeaconRangeTracker> trackers = new LinkedHashMap<>();

    public BeaconRangeManager(ProximityListener proximityListener) {
        this.proximityListener = proximityListener;
    }

    @Override
    public void addRegion(BeaconRegion region) {
        // Adding an identifier that is already present replaces its tracker, but the region keeps
        // its original position in the iteration order.
        trackers.put(region.getIdentifier(), new BeaconRangeTracker(region));
    }

    @Override
    public void notifyRanges(List<IBeaconDevice> beacons, RegionListener listener) {
        for (BeaconRangeTracker tracker : trackers.values()) {
            tracker.updateBeacons(beacons);
            List<IBeaconDevice> ranged = tracker.getSortedBeacons();
            for (IBeaconDevice beacon : ranged) {
                proximityListener.reportSighting(beacon, DistanceCalculator.proximityOf(beacon.getRssi(), beacon.getMeasuredPower()));
            }
            // onRanged is called for every region, with an empty list when no beacon matches.
            listener.onRanged(tracker.region, ranged);
        }
    }

    @Override
    public boolean hasRegions() {
        return !trackers.isEmpty();
    }

    @Override
    public boolean removeRegion(String identifier) {
        // Returns true only when a tracker with that identifier existed.
        return trackers.remove(identifier) != null;
    }
}
