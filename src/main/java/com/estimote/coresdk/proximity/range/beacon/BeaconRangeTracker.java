/*
 * Filters a beacon list down to those matching its region and keeps them until the next update. It
 * hands out sorted copies ordered by estimated distance.
 */
package com.estimote.coresdk.proximity.range.beacon;

import com.estimote.coresdk.model.IBeaconDevice;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.ranging.region.DistanceCalculator;
import com.estimote.coresdk.ranging.region.RegionTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the beacons of one BeaconRegion from the latest update.
 */
public class BeaconRangeTracker extends RegionTracker {

    /**
     * Read directly by BeaconRangeCache and BeaconRangeManager when they call the listener.
     */
    public final BeaconRegion region;
    private final List<IBeaconDevice> beacons = new ArrayList<>();

    public BeaconRangeTracker(BeaconRegion region) {
        this.region = region;
    }

    @Override
    public String getIdentifier() {
        return region.getIdentifier();
    }

    /** A null UUID, major or minor in the region matches any value. */
    public boolean matchesBeacon(IBeaconDevice beacon) {
        // Example: a region with major 5 and a null minor matches a beacon with major 5 and any
        // minor.
        return (region.getProximityUuid() == null || region.getProximityUuid().equals(beacon.getProximityUUID()))
                && (region.getMajor() == null || region.getMajor() == beacon.getMajor())
                && (region.getMinor() == null || region.getMinor() == beacon.getMinor());
    }

    /** Replaces the beacons with the matching ones among those given. */
    public void updateBeacons(Collection<IBeaconDevice> update) {
        // Clearing first means a beacon missing from this update drops out, even if it matched
        // before.
        beacons.clear();
        for (IBeaconDevice beacon : update) {
            // Null entries in the update are skipped before matchesBeacon is called.
            if (beacon != null && matchesBeacon(beacon)) {
                beacons.add(beacon);
            }
        }
    }

    /** A copy, nearest first. */
    public List<IBeaconDevice> getSortedBeacons() {
        List<IBeaconDevice> sorted = new ArrayList<>(beacons);
        // Sorting a copy leaves the stored list and its order unaffected by anything the caller
        // does.
        Collections.sort(sorted, BY_DISTANCE);
        return sorted;
    }

    static final Comparator<IBeaconDevice> BY_DISTANCE = new Comparator<IBeaconDevice>() {
        @Override
        public int compare(IBeaconDevice lhs, IBeaconDevice rhs) {
            // Each comparison recomputes both distances, and the smaller estimate sorts first.
            // Beacons at equal distance keep their update order because Collections.sort is
            // stable.
            return Double.compare(DistanceCalculator.calculateDistance(lhs.getRssi(), lhs.getMeasuredPower()),
                    DistanceCalculator.calculateDistance(rhs.getRssi(), rhs.getMeasuredPower()));
        }
    };
}
