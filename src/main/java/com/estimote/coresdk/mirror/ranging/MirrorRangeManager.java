/*
 * Keeps the set of mirror regions being ranged. For each scan result, it reports every region with
 * the packets that match it, strongest signal first. Trackers are equal when their regions are
 * equal, and regions are equal when their identifiers are equal. Adding a region whose identifier
 * is already present therefore leaves the set unchanged and keeps the old tracker.
 */
package com.estimote.coresdk.mirror.ranging;

import com.estimote.coresdk.model.MirrorPacket;
import com.estimote.coresdk.ranging.region.RegionManager;
import com.estimote.coresdk.service.RegionListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This manager maintains the state for mirror beacon ranging regions.
 */
public class MirrorRangeManager implements RegionManager<MirrorRegion, MirrorPacket> {

    private final Set<MirrorRangeTracker> regions = new HashSet<>();

    /**
     * Adds a MirrorRegion to be ranged.
     *
     * @param region region to be ranged
     */
    @Override
    public void addRegion(MirrorRegion region) {
        regions.add(new MirrorRangeTracker(region));
    }

    private static final Comparator<MirrorPacket> DISTANCE_COMPARATOR = new Comparator<MirrorPacket>() {
        @Override
        public int compare(MirrorPacket left, MirrorPacket right) {
            // We're intentionally reversing 'left' and 'right' to sort in *descending* order.
            if (right.rssi < left.rssi) {
                return -1;
            } else if (right.rssi == left.rssi) {
                // Equal RSSI values compare as 0, and Collections.sort is stable, so such packets
                // keep their scan order.
                return 0;
            }
            return 1;
        }
    };

    @Override
    public void notifyRanges(List<MirrorPacket> beacons, RegionListener callback) {
        for (MirrorRangeTracker region : regions) {
            // A fresh list for each region, so each onRanged call gets its own list holding only
            // the matching packets.
            List<MirrorPacket> regionBeacons = new LinkedList<>();
            for (MirrorPacket beacon : beacons) {
                if (region.matchesBeacon(beacon)) {
                    regionBeacons.add(beacon);
                }
            }
            Collections.sort(regionBeacons, DISTANCE_COMPARATOR);
            // Called for every region on each notification, with an empty list when no packet
            // matched.
            callback.onRanged(region.region, regionBeacons);
        }
    }

    @Override
    public boolean hasRegions() {
        return !regions.isEmpty();
    }

    @Override
    public boolean removeRegion(String identifier) {
        Iterator<MirrorRangeTracker> iterator = regions.iterator();
        boolean removed = false;
        while (iterator.hasNext()) {
            // A null identifier throws NullPointerException here. Identifiers are unique within
            // the set, so at most one tracker can match, which is why the loop stops at the first
            // hit.
            if (identifier.equals(iterator.next().region.getIdentifier())) {
                iterator.remove();
                removed = true;
                break;
            }
        }

        return removed;
    }
}
