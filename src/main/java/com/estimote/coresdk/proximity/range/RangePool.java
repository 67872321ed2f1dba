package com.estimote.coresdk.proximity.range;

import com.estimote.coresdk.service.RegionListener;

import java.util.List;

/**
 * Monitored regions: fed each packet as it is seen, and each scan cycle's packets at its end.
 */
public interface RangePool<T, P> {

    void add(T tracker);

    void remove(String key);

    boolean isActive();

    boolean hasRegions();

    /**
     * Called per packet as it is seen; the list overload runs at the end of each scan cycle.
     */
    void update(P beacon, RegionListener listener);

    void update(List<P> beacons, RegionListener listener);
}
