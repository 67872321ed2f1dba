/*
 * An event matches when any added filter matches, so an empty set matches nothing. Filters are
 * tried in the order they were added, and a filter added twice is kept once.
 */
package com.estimote.coresdk.advertising.parser;

import java.util.LinkedHashSet;
import java.util.Set;

public class BeaconFilterSet {

  private Set<BeaconFilter> filters;

  public BeaconFilterSet(int size) {
    filters = new LinkedHashSet<>(size);
  }

  public void addFilter(BeaconFilter filter) {
    filters.add(filter);
  }

  public boolean matches(ScanEvent event) {
    for (BeaconFilter filter : filters) {
      if (filter.matches(event)) {
        return true;
      }
    }
    return false;
  }

}
