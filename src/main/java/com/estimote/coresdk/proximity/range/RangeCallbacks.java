package com.estimote.coresdk.proximity.range;

import com.estimote.coresdk.service.RegionListener;

import java.util.List;

/**
 * Ranged regions, fed each scan cycle's packets.
 */
public interface RangeCallbacks<R, P> {

    void remove(R region);

    void remove(String key);

    boolean hasRegions();

    /**
     * beacons holds one scan cycle's packets; results go to listener.
     */
    void update(List<P> beacons, RegionListener listener);
}
