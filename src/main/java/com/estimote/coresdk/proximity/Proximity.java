package com.estimote.coresdk.proximity;

/**
 * Possible values for proximity information.
 */
public enum Proximity {

    /** Proximity cannot be determined precisely */
    UNKNOWN,

    /**
     * The constants are declared nearest to farthest, so their ordinal order follows distance.
     */
    IMMEDIATE,

    NEAR,

    FAR
}
