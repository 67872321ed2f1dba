package com.estimote.coresdk.ranging.filter.cache;

/**
 * When set to {@code CacheType.NO_CACHE}, RSSI values are passed through without caching or any smoothing.
 */
public enum CacheType {
    /**
     * SIMPLE_CACHE keeps a smoothing filter per device.
     */
    SIMPLE_CACHE, NO_CACHE
}
