package com.estimote.coresdk.proximity.scan.store;

import android.os.SystemClock;

import com.estimote.coresdk.model.BasePacket;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The latest packet of each device (by {@link BasePacket#getKey()}) with the time it was seen;
 * a packet older than {@link #MAX_AGE_MILLIS} is dropped when a snapshot is taken.
 */
public class PacketStore {

    public static final long MAX_AGE_MILLIS = TimeUnit.SECONDS.toMillis(10);

    private final Map<String, BasePacket> packets = new LinkedHashMap<>();
    /**
     * Has the same keys as packets: record writes both maps and expiry removes from both.
     */
    private final Map<String, Long> seenAt = new LinkedHashMap<>();

    /** scanTimeMs is elapsed realtime, as scanners deliver it. */
    public void record(BasePacket packet, long scanTimeMs) {
        // Putting an existing key again keeps its first-seen position in both maps.
        packets.put(packet.getKey(), packet);
        seenAt.put(packet.getKey(), scanTimeMs);
    }

    /** Packets without a scan time count as seen now. */
    public void store(Collection<? extends BasePacket> batch) {
        // The whole batch shares one timestamp.
        long now = SystemClock.elapsedRealtime();
        for (BasePacket packet : batch) {
            record(packet, now);
        }
    }

    public PacketSnapshot takeSnapshot(long nowElapsedMs) {
        Iterator<Map.Entry<String, Long>> it = seenAt.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            // The comparison is strict: a packet seen at 5,000 ms survives a snapshot at 15,000 ms
            // and is dropped at 15,001 ms.
            if (nowElapsedMs - entry.getValue() > MAX_AGE_MILLIS) {
                packets.remove(entry.getKey());
                it.remove();
            }
        }
        // Stale packets are dropped only here, so both maps grow between snapshots.
        return new PacketSnapshot(packets.values());
    }
}
