/*
 * A strategy that ignores the snapshot; StrategyFactory returns it for any packet type it has no
 * specific strategy for.
 */
package com.estimote.coresdk.scanning.dispatch;

import com.estimote.coresdk.proximity.scan.store.PacketSnapshot;
import com.estimote.coresdk.service.ScanService;

class NoOpStrategy implements ScanStrategy {

    @Override
    public void process(PacketSnapshot snapshot, ScanService scanService) {
        // do nothing
    }

}
