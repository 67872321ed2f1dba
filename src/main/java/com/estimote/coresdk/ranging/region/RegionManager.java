/*
 * Ranging callbacks whose defaults route both remove forms to removeRegion by identifier and the
 * list update to notifyRanges, so implementers write addRegion, notifyRanges and removeRegion.
 */
package com.estimote.coresdk.ranging.region;

import com.estimote.coresdk.proximity.range.RangeCallbacks;
import com.estimote.coresdk.service.RegionListener;

import java.util.List;

/**
 * Ranging: reports, each scan cycle, the packets matching each region.
 */
public interface RegionManager<R extends Region, P> extends RangeCallbacks<R, P> {

    void addRegion(R region);

    void notifyRanges(List<P> beacons, RegionListener listener);

    boolean removeRegion(String identifier);

    @Override
    default void remove(R region) {
        // The boolean from removeRegion is dropped.
        removeRegion(region.getIdentifier());
    }

    @Override
    default void remove(String identifier) {
        removeRegion(identifier);
    }

    @Override
    default void update(List<P> beacons, RegionListener listener) {
        notifyRanges(beacons, listener);
    }
}
