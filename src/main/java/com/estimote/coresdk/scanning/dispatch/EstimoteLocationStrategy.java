/*
 * Takes the Estimote Location packets from a snapshot, sorts them by signal strength with the
 * strongest first, and passes them to the scan service.
 */
package com.estimote.coresdk.scanning.dispatch;

import com.estimote.coresdk.model.LocationPacket;
import com.estimote.coresdk.model.PacketType;
import com.estimote.coresdk.proximity.scan.store.PacketSnapshot;
import com.estimote.coresdk.service.ScanService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class EstimoteLocationStrategy implements ScanStrategy {

    @Override
    public void process(PacketSnapshot snapshot, ScanService scanService) {
        scanService.updateLocations(sortLocations(snapshot));
    }

    private List<LocationPacket> sortLocations(PacketSnapshot snapshot) {
        final List<LocationPacket> locations =
                snapshot.getPackets(PacketType.ESTIMOTE_LOCATION);

        Collections.sort(locations, COMPARATOR_BY_TIMESTAMP);

        return locations;
    }

    private static final Comparator<LocationPacket> COMPARATOR_BY_TIMESTAMP =
            new Comparator<LocationPacket>() {
                @Override
                public int compare(LocationPacket c1, LocationPacket c2) {
                    // Compares rssi only, in descending order, so a packet at -55 sorts before one
                    // at -80. Ties return 0 and keep their order under the stable sort.
                    return c2.rssi < c1.rssi ? -1 : (c2.rssi == c1.rssi ? 0 : 1);
                }
            };

}
