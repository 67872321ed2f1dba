/*
 * Supplies no filters, so it adds nothing to a FilterSet. If the whole set is empty,
 * LollipopScanner scans without hardware filtering.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.bluetooth.le.ScanFilter;

import java.util.Collections;
import java.util.List;

/**
 * Implementation which provides no filtering in BLE scan.
 */
class NullFilter implements ScanFilterProvider {

    @Override
    public List<ScanFilter> getFilters() {
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return "NullFilter{}";
    }
}
