package com.estimote.coresdk.service;

import com.estimote.coresdk.model.BasePacket;
import com.estimote.coresdk.ranging.region.Region;

import java.util.List;

/**
 * Receives monitoring (enter, exit) and ranging results for watched regions.
 */
public interface RegionListener {

    void onEntered(Region region, List<? extends BasePacket> beacons);

    /**
     * The exit list is passed too, but ScanService does not forward it.
     */
    void onExited(Region region, List<? extends BasePacket> beacons);

    void onRanged(Region region, List<? extends BasePacket> beacons);
}
