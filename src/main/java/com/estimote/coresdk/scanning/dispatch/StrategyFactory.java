/*
 * Maps a packet type to the strategy that handles it. A null type is checked before the switch.
 * Types without a case, such as IBEACON, get a NoOpStrategy.
 */
package com.estimote.coresdk.scanning.dispatch;

import com.estimote.coresdk.common.util.Preconditions;
import com.estimote.coresdk.model.PacketType;
import com.estimote.coresdk.observation.analytics.tracking.ProximityListener;

public class StrategyFactory {

    public ScanStrategy createStrategy(PacketType packetType, ProximityListener proximityListener) {
        Preconditions.requireNonNull(packetType);

        switch (packetType) {
            case EDDYSTONE_EID:
            case EDDYSTONE_GENERAL:
            case EDDYSTONE_TELEMETRY:
            case EDDYSTONE_UID:
            case EDDYSTONE_URL:
                // Each Eddystone type gets its own instance, and each instance reads all Eddystone
                // types, so registering two of them makes two updateEddystones calls per dispatch
                // with the same content.
                return new EddystoneStrategy();
            case NEARABLE:
                return new NearableStrategy(proximityListener);
            case ESTIMOTE_TELEMETRY:
                return new EstimoteTelemetryStrategy();
            case MIRROR:
                return new MirrorStrategy();
            case ESTIMOTE_LOCATION:
                return new EstimoteLocationStrategy();
            case CONFIGURABLE_DEVICE:
                return new ConfigurableDeviceStrategy();
        }

        return new NoOpStrategy();
    }

}
