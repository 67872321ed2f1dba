package com.estimote.coresdk.scanning.bluetooth.filters;

import android.bluetooth.le.ScanFilter;

import java.util.List;

/**
 * Wrapper for any {@link ScanFilter}s needed for BLE scan.<br/>
 * The {@link #getFilters()} method should provide valid {@link ScanFilter}
 * list for BLE scan.
 */
public interface ScanFilterProvider {

    /**
     * An empty list means this provider adds no hardware filter.
     */
    List<ScanFilter> getFilters();
}
