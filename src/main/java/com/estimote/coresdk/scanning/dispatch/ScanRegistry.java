/*
 * Holds the per-packet-type strategies: register and unregister add and remove them, and dispatch
 * gives a snapshot to the ones present.
 */
package com.estimote.coresdk.scanning.dispatch;

import com.estimote.coresdk.model.PacketType;
import com.estimote.coresdk.proximity.scan.store.PacketSnapshot;
import com.estimote.coresdk.service.ScanService;

public interface ScanRegistry {

    void dispatch(PacketSnapshot snapshot, ScanService scanService);

    void register(PacketType packetType);

    boolean hasStrategies();

    void unregister(PacketType packetType);

}
