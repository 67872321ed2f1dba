/*
 * Holds the hardware scan filter list read-only. The list constructor wraps the caller's list as
 * an unmodifiable view without copying it, so later changes to that list still show through.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.bluetooth.le.ScanFilter;

import java.util.Collections;
import java.util.List;

/**
 * Wrapper for list of filters.
 */
public class FilterSet {

    private final List<ScanFilter> filters;

    public FilterSet() {
        filters = Collections.emptyList();
    }

    public FilterSet(List<ScanFilter> filters) {
        this.filters = Collections.unmodifiableList(filters);
    }

    public List<ScanFilter> getFilters() {
        return filters;
    }
}
