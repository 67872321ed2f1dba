/*
 * Gathers Eddystone UID, URL, EID and general frames from a snapshot and attaches to each one the
 * telemetry sent from the same MAC address. The merged frames are sorted by signal strength and
 * passed to the scan service. Telemetry frames are not reported on their own; they show up only
 * inside a merged frame.
 */
package com.estimote.coresdk.scanning.dispatch;

import com.estimote.coresdk.scanning.identity.MacAddress;
import com.estimote.coresdk.model.EddystoneDevice;
import com.estimote.coresdk.model.PacketType;
import com.estimote.coresdk.proximity.scan.store.PacketSnapshot;
import com.estimote.coresdk.service.ScanService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

class EddystoneStrategy implements ScanStrategy {

    @Override
    public void process(PacketSnapshot snapshot, ScanService scanService) {
        scanService.updateEddystones(collectEddystoneFrames(snapshot));
    }

    private List<EddystoneDevice> collectEddystoneFrames(PacketSnapshot snapshot) {
        final List<EddystoneDevice> general =
                snapshot.getPackets(PacketType.EDDYSTONE_GENERAL);

        final List<EddystoneDevice> uid =
                snapshot.getPackets(PacketType.EDDYSTONE_UID);

        final List<EddystoneDevice> url =
                snapshot.getPackets(PacketType.EDDYSTONE_URL);

        final List<EddystoneDevice> eid =
                snapshot.getPackets(PacketType.EDDYSTONE_EID);

        final List<EddystoneDevice> telemetry =
                snapshot.getPackets(PacketType.EDDYSTONE_TELEMETRY);

        // A device that sends, say, both UID and URL frames gives two entries, and each of them
        // gets the same telemetry.
        final List<EddystoneDevice> allEddystones = new LinkedList<>();

        allEddystones.addAll(general);
        allEddystones.addAll(uid);
        allEddystones.addAll(url);
        allEddystones.addAll(eid);

        return mergeFrames(allEddystones, telemetry);
    }

    private List<EddystoneDevice> mergeFrames(List<EddystoneDevice> foundFrames,
                                              List<EddystoneDevice> telemetryFrames) {
        final List<EddystoneDevice> mergedFrames = new ArrayList<>();

        // Only non-telemetry frames drive the loop; a telemetry frame with no matching MAC among
        // them is dropped.
        for (EddystoneDevice foundFrame : foundFrames) {
            EddystoneDevice matchingTelemetryFrame = findMatchingFrame(telemetryFrames, foundFrame.macAddress);

            // Identity, signal and EID come from the found frame, while discoveryTime and
            // telemetry come from the matched telemetry frame, or are null when none matched. For
            // example, a UID frame at -60 from MAC A plus telemetry from A gives one entry at -60
            // carrying A's telemetry.
            final EddystoneDevice mergedFrame =
                    new EddystoneDevice(foundFrame.macAddress,
                            foundFrame.rssi,
                            foundFrame.txPower,
                            foundFrame.namespace,
                            foundFrame.instance,
                            foundFrame.url,
                            matchingTelemetryFrame == null ? null : matchingTelemetryFrame.discoveryTime,
                            matchingTelemetryFrame == null ? null : matchingTelemetryFrame.telemetry,
                            foundFrame.eid);

            mergedFrames.add(mergedFrame);
        }

        // The strongest signal comes first; see the comparator.
        Collections.sort(mergedFrames, COMPARATOR_BY_RSSI);

        return mergedFrames;
    }

    /**
     * A linear search that returns the first telemetry frame whose MAC equals the address, or null
     * if there is none.
     */
    private EddystoneDevice findMatchingFrame(List<EddystoneDevice> telemetryFrames, MacAddress address) {
        for (EddystoneDevice telemetryFrame : telemetryFrames) {
            if (address.equals(telemetryFrame.macAddress)) {
                return telemetryFrame;
            }
        }

        return null;
    }

    private static final Comparator<EddystoneDevice> COMPARATOR_BY_RSSI =
            new Comparator<EddystoneDevice>() {
                @Override
                public int compare(EddystoneDevice c1, EddystoneDevice c2) {
                    // Orders by rssi in descending order: -1 when c1 is stronger, 0 when equal, 1
                    // otherwise.
                    return c2.rssi < c1.rssi ? -1 : (c2.rssi == c1.rssi ? 0 : 1);
                }
            };

}
