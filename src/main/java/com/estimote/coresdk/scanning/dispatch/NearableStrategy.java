/*
 * Keeps the nearables from the latest snapshot, keyed by identifier, and passes them to the scan
 * service sorted by signal strength. Each new packet of a nearable seen in the previous snapshot
 * keeps the earlier firmware version or battery level where the new one is unknown, so those
 * values carry over from one dispatch to the next. Nearables missing from a snapshot are dropped
 * from the map.
 */
package com.estimote.coresdk.scanning.dispatch;

import com.estimote.coresdk.model.NearablePacket;
import com.estimote.coresdk.model.PacketType;
import com.estimote.coresdk.observation.analytics.tracking.ProximityListener;
import com.estimote.coresdk.proximity.scan.store.PacketSnapshot;
import com.estimote.coresdk.service.ScanService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NearableStrategy implements ScanStrategy {

    private final ProximityListener proximityListener;
    /**
     * Holds only the nearables from the most recent merge, keyed by identifier; mergeNearables
     * replaces its contents each time.
     */
    private final Map<String, NearablePacket> persistentNearables = new HashMap<>();

    public NearableStrategy(ProximityListener proximityListener) {
        this.proximityListener = proximityListener;
    }

    /**
     * The merge must run first so that the returned list is built from the updated map.
     */
    private List<NearablePacket> collectNearables(PacketSnapshot snapshot) {
        this.mergeNearables(snapshot.getPackets(PacketType.NEARABLE));

        final ArrayList<NearablePacket> nearables =
                new ArrayList<>(this.persistentNearables.values());

        // A copy of the map values is sorted, so the map itself is never reordered.
        Collections.sort(nearables, COMPARATOR_BY_LAST_SEEN);

        return nearables;
    }

    private static final Comparator<NearablePacket> COMPARATOR_BY_LAST_SEEN =
            new Comparator<NearablePacket>() {
                @Override
                public int compare(NearablePacket c1, NearablePacket c2) {
                    // Strongest rssi first; ties return 0.
                    return c2.rssi < c1.rssi ? -1 : (c2.rssi == c1.rssi ? 0 : 1);
                }
            };

    @Override
    public void process(PacketSnapshot snapshot, ScanService scanService) {
        scanService.updateNearables(collectNearables(snapshot));
    }

    /**
     * Replaces the remembered nearables with the newly discovered ones. For a nearable seen before,
     * an "Unknown" firmware version or an unknown battery level is taken from the earlier packet.
     */
    public void mergeNearables(List<NearablePacket> discoveredNearables) {
        // The merged result is built apart from persistentNearables, so each lookup sees the
        // previous snapshot's values and not those already merged in this pass.
        final Map<String, NearablePacket> mergeHelper = new HashMap<>();

        for (NearablePacket nearable : discoveredNearables) {
            // When the same identifier appears twice in one list, both copies are merged against
            // the old entry and the later one wins.
            if (this.persistentNearables.containsKey(nearable.identifier)) {
                final NearablePacket oldNearable = this.persistentNearables.get(nearable.identifier);

                // If the old value was "1.2" and the new packet reports "Unknown", the merged
                // packet keeps "1.2".
                final String discoveredFirmwareVersion = "Unknown".equals(nearable.firmwareVersion) ?
                        oldNearable.firmwareVersion : nearable.firmwareVersion;

                final NearablePacket mergedPacket =
                        new NearablePacket(nearable.identifier,
                                nearable.region,
                                nearable.firmwareState,
                                nearable.hardwareVersion,
                                discoveredFirmwareVersion,
                                nearable.bootloaderVersion,
                                nearable.temperature,
                                nearable.rssi,
                                nearable.isMoving,
                                nearable.xAcceleration,
                                nearable.yAcceleration,
                                nearable.zAcceleration,
                                nearable.currentMotionStateDuration,
                                nearable.lastMotionStateDuration,
                                nearable.batteryLevel == NearablePacket.BatteryLevel.UNKNOWN ?
                                        oldNearable.batteryLevel : nearable.batteryLevel,
                                nearable.power);

                // Type and color are set after construction because the constructor call above
                // does not take them.
                mergedPacket.nearableType = nearable.nearableType;
                mergedPacket.color = nearable.color;

                mergeHelper.put(mergedPacket.identifier, mergedPacket);
            } else {
                // A nearable not seen in the previous snapshot is kept as it is.
                mergeHelper.put(nearable.identifier, nearable);
            }
        }

        // Clearing before putAll drops every nearable that was not in this snapshot; an empty list
        // leaves the map empty.
        this.persistentNearables.clear();
        this.persistentNearables.putAll(mergeHelper);
    }

}
