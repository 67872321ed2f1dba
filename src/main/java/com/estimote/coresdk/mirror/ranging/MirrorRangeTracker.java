/*
 * Tracks one mirror region and the latest packets seen for it. updateBeacons replaces the stored
 * list with the non-null packets that match the region. getSortedBeacons orders that list by the
 * distance estimated from each packet's RSSI and measured power.
 */
package com.estimote.coresdk.mirror.ranging;

import com.estimote.coresdk.model.MirrorPacket;
import com.estimote.coresdk.ranging.region.DistanceCalculator;
import com.estimote.coresdk.ranging.region.RegionTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MirrorRangeTracker extends RegionTracker {
    public final MirrorRegion region;
    private final List<MirrorPacket> beacons;

    public MirrorRangeTracker(MirrorRegion region) {
        this.region = region;
        this.beacons = new ArrayList<>();
    }

    @Override
    public String getIdentifier() {
        return region.getIdentifier();
    }

    public final void updateBeacons(Collection<MirrorPacket> beacons) {
        // Clearing first makes each update a full replacement, so a packet missing from the latest
        // batch drops out.
        this.beacons.clear();
        for (MirrorPacket beacon : beacons) {
            if (beacon != null && matchesBeacon(beacon)) {
                this.beacons.add(beacon);
            }
        }
    }

    public final boolean matchesBeacon(MirrorPacket beacon) {
        // A null id list means the region accepts every packet, while an empty list accepts none.
        return region.getBeaconIds() == null || region.getBeaconIds().contains(beacon.deviceId);
    }

    private static final Comparator<MirrorPacket> DISTANCE_COMPARATOR = new Comparator<MirrorPacket>() {
        @Override
        public int compare(MirrorPacket lhs, MirrorPacket rhs) {
            // Nearest first, so a smaller calculated distance sorts earlier.
            return Double.compare(DistanceCalculator.calculateDistance(lhs.rssi, lhs.measuredPower), DistanceCalculator.calculateDistance(rhs.rssi, rhs.measuredPower));
        }
    };

    public final List<MirrorPacket> getSortedBeacons() {
        // Sorts in place and returns the internal list itself. Callers holding it will see later
        // updates and re-sorts on the same object.
        Collections.sort(this.beacons, DISTANCE_COMPARATOR);
        return beacons;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MirrorRangeTracker that = (MirrorRangeTracker) o;

        // Equality and hash depend only on the region, not on the current packets, so a tracker
        // keeps its place in a hash set as its beacons change.
        return region != null ? region.equals(that.region) : that.region == null;
    }

    @Override
    public int hashCode() {
        return region != null ? region.hashCode() : 0;
    }
}
