/*
 * Holds one batch of packets without scan times. The collection is kept as given, not copied.
 */
package com.estimote.coresdk.scanning.scheduling;

import com.estimote.coresdk.model.BasePacket;

import java.util.Collection;

/**
 * Packets delivered together, without per-packet scan times.
 */
public class ScanResult {

    public final Collection<? extends BasePacket> packets;

    public ScanResult(Collection<? extends BasePacket> packets) {
        this.packets = packets;
    }
}
