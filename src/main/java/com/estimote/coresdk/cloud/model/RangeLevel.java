package com.estimote.coresdk.cloud.model;

/**
 * A transmit power level, weakest first. Ordinals are parcelled, so the order must stay.
 * The measured power of each level is not given anywhere in this code, so {@link #power} is 0
 * until it is known.
 */
public enum RangeLevel {
    /**
     * Adding a level at the end is safe. Reordering or inserting shifts the parcelled ordinals.
     */
    LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_6, LEVEL_7, LEVEL_8;

    public final int power = 0;
}
