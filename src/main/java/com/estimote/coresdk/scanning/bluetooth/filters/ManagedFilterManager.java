/*
 * Keeps one filter provider per packet type and per region identifier, each made by the factory
 * when added, and flattens them into a FilterSet on demand. Providers are asked for their
 * ScanFilters only in buildFilterSet, so each call builds a fresh list from their current state.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.bluetooth.le.ScanFilter;

import com.estimote.coresdk.common.util.SdkLogger;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.mirror.ranging.MirrorRegion;
import com.estimote.coresdk.model.PacketType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class ManagedFilterManager implements FilterManager {

    /**
     * Beacon and mirror regions share this key space. A mirror region with the same identifier as
     * a beacon region replaces its provider, and removeByKey removes whichever one is stored.
     */
    private final Map<String, ScanFilterProvider> stringFilters;
    private final Map<FilterScope, ScanFilterProvider> scopeFilters;
    private final Map<PacketType, ScanFilterProvider> deviceTypeFilters;

    private final FilterFactory factory;

    public ManagedFilterManager(FilterFactory factory) {
        this.factory = factory;

        deviceTypeFilters = new HashMap<>();
        stringFilters = new HashMap<>();
        scopeFilters = new HashMap<>();
    }

    @Override
    public FilterSet buildFilterSet() {

        // Filters from all providers are joined in one list, and a scan result passes if it
        // matches any one of them. Order within each map follows HashMap iteration and is
        // unspecified.
        List<ScanFilter> filters = new LinkedList<>();

        for (ScanFilterProvider provider : deviceTypeFilters.values()) {
            SdkLogger.logDebugIf(false, "Creating filter " + provider.toString());
            filters.addAll(provider.getFilters());
        }

        for (ScanFilterProvider provider : stringFilters.values()) {
            SdkLogger.logDebugIf(false, "Creating filter " + provider.toString());
            filters.addAll(provider.getFilters());
        }

        for (ScanFilterProvider provider : scopeFilters.values()) {
            SdkLogger.logDebugIf(false, "Creating filter " + provider.toString());
            filters.addAll(provider.getFilters());
        }

        return new FilterSet(filters);
    }

    @Override
    public void addBeaconRegion(BeaconRegion region) {
        // Re-adding an identifier replaces the earlier provider instead of adding a second one.
        stringFilters.put(region.getIdentifier(), factory.createFilter(region));
    }

    @Override
    public void addMirrorRegion(MirrorRegion region) {
        stringFilters.put(region.getIdentifier(), factory.createFilter(region));
    }

    @Override
    public void addDeviceType(PacketType deviceType) {
        // Adding the same packet type twice keeps a single provider.
        deviceTypeFilters.put(deviceType, factory.createFilter(deviceType));
    }

    @Override
    public void removeByKey(String key) {
        // An unknown key is ignored.
        stringFilters.remove(key);
    }

    @Override
    public void removeDeviceType(PacketType deviceType) {
        deviceTypeFilters.remove(deviceType);
    }
}
