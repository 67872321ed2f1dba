package com.estimote.coresdk.scanning.bluetooth.filters;

/**
 * Scope of hardware filters.
 */
enum FilterScope {
    /**
     * Possible keys for scope-wide filters.
     */
    ALL_ESTIMOTE_BEACONS,
    ALL_ESTIMOTE_SERVICES,
}
