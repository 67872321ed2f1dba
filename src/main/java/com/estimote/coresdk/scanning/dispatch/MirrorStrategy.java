/*
 * Takes the Mirror packets from a snapshot, sorts them by signal strength with the strongest
 * first, and passes them to the scan service.
 */
package com.estimote.coresdk.scanning.dispatch;

import com.estimote.coresdk.model.MirrorPacket;
import com.estimote.coresdk.model.PacketType;
import com.estimote.coresdk.proximity.scan.store.PacketSnapshot;
import com.estimote.coresdk.service.ScanService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class MirrorStrategy implements ScanStrategy {

    @Override
    public void process(PacketSnapshot snapshot, ScanService scanService) {
        scanService.updateMirrors(sortMirrors(snapshot));
    }

    private List<MirrorPacket> sortMirrors(PacketSnapshot snapshot) {
        final List<MirrorPacket> mirrors = snapshot.getPackets(PacketType.MIRROR);

        Collections.sort(mirrors, COMPARATOR_BY_DISTANCE);

        return mirrors;
    }

    private static final Comparator<MirrorPacket> COMPARATOR_BY_DISTANCE =
            new Comparator<MirrorPacket>() {
                @Override
                public int compare(MirrorPacket c1, MirrorPacket c2) {
                    // Compares rssi alone: -1 when c1 is stronger, 0 on a tie, 1 otherwise.
                    return c2.rssi < c1.rssi ? -1 : (c2.rssi == c1.rssi ? 0 : 1);
                }
            };

}
