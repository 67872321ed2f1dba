/*
 * Keeps at most one strategy per packet type, each built by the StrategyFactory when its type is
 * registered, and runs every stored strategy on each dispatched snapshot with the same scan
 * service.
 */
package com.estimote.coresdk.scanning.dispatch;

import com.estimote.coresdk.model.PacketType;
import com.estimote.coresdk.observation.analytics.tracking.ProximityListener;
import com.estimote.coresdk.proximity.scan.store.PacketSnapshot;
import com.estimote.coresdk.service.ScanService;

import java.util.HashMap;
import java.util.Map;

public class StrategyRegistry implements ScanRegistry {

    /**
     * A HashMap, so the order in which strategies run is not defined.
     */
    private final Map<PacketType, ScanStrategy> strategies = new HashMap<>();
    private final StrategyFactory strategyFactory;
    private final ProximityListener proximityListener;

    public StrategyRegistry(StrategyFactory strategyFactory,
                            ProximityListener proximityListener) {
        this.strategyFactory = strategyFactory;
        this.proximityListener = proximityListener;
    }

    @Override
    public void dispatch(PacketSnapshot snapshot, ScanService scanService) {
        // Each strategy gets the same snapshot object, and with no strategies nothing happens.
        for (ScanStrategy strategy : this.strategies.values()) {
            strategy.process(snapshot, scanService);
        }
    }

    @Override
    public void register(PacketType packetType) {
        // put replaces any strategy already held for the type, so registering twice resets a
        // stateful strategy such as NearableStrategy.
        this.strategies.put(packetType, this.strategyFactory.createStrategy(packetType, this.proximityListener));
    }

    @Override
    public boolean hasStrategies() {
        return !this.strategies.isEmpty();
    }

    @Override
    public void unregister(PacketType packetType) {
        // Removing a type that was never registered changes nothing.
        this.strategies.remove(packetType);
    }

}
