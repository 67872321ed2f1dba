package com.estimote.coresdk.proximity.scan.store;

import com.estimote.coresdk.model.BasePacket;
import com.estimote.coresdk.model.PacketType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The packets of one scan cycle, frozen when the snapshot was taken.
 */
public class PacketSnapshot {

    private final List<BasePacket> packets;

    PacketSnapshot(Collection<BasePacket> packets) {
        // Copied so later records or expiry in the store leave the snapshot unchanged. The order
        // is the store's first-seen order.
        this.packets = new ArrayList<>(packets);
    }

    /** A new list on every call, which the caller may sort or change. */
    @SuppressWarnings("unchecked")
    public <T extends BasePacket> List<T> getPackets(PacketType type) {
        // Empty when no packet has the type.
        List<T> result = new ArrayList<>();
        for (BasePacket packet : packets) {
            if (packet.getType() == type) {
                // The cast is unchecked, so the caller's T must fit the type asked for. Otherwise
                // a ClassCastException appears where the elements are read.
                result.add((T) packet);
            }
        }
        return result;
    }
}
