package com.estimote.coresdk.scanning.bluetooth.filters;

import android.os.Build;

/**
 * Filtering of Bluetooth packets is supported from Lollipop. <br/>
 * This manager creates appropriate {@link FilterManager} for passed API version.
 */
public class FilterManagerFactory {

    public FilterManager createManager(int deviceApiVersion, FilterFactory factory) {

        // Only Lollipop and later get real filter bookkeeping. Older versions get a manager whose
        // filter set is always empty.
        if (deviceApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            return new ManagedFilterManager(factory);
        }

        return new EmptyFilterManager();
    }
}
