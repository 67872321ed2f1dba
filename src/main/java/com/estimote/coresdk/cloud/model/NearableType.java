package com.estimote.coresdk.cloud.model;

/**
 * The kind of a nearable as told by the cloud. Ordinals are parcelled.
 */
public enum NearableType {
    /**
     * New constants go after UNKNOWN, so that existing parcelled ordinals keep their meaning.
     */
    UNKNOWN
}
