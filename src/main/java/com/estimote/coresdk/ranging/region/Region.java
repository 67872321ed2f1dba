package com.estimote.coresdk.ranging.region;

/**
 * A region watched for enter, exit and ranging; the identifier is unique among watched regions.
 */
public interface Region {

    /**
     * Regions are keyed by this value when added and removed.
     */
    String getIdentifier();
}
