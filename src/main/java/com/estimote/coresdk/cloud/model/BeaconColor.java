/*
 * Lists beacon colors, each with a display label that toString returns.
 */
package com.estimote.coresdk.cloud.model;

public enum BeaconColor {
  UNKNOWN("Unknown"),
  MINT_COCKTAIL("Mint Cocktail"),
  ICY_MARSHMALLOW("Icy Marshmallow"),
  BLUEBERRY_PIE("Blueberry Pie"),
  SWEET_BEETROOT("Sweet Beetroot"),
  CANDY_FLOSS("Candy Floss"),
  LEMON_TART("Lemon Tart"),
  VANILLA_JELLO("Vanilla Jello"),
  LIQUORICE_SWIRL("Liquorice Swirl"),
  WHITE("White"),
  TRANSPARENT("Transparent");

  /**
   * BeaconInfo parcels the color by ordinal, so reordering or inserting constants changes what
   * already parceled values mean.
   */
  public final String label;

  BeaconColor(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
