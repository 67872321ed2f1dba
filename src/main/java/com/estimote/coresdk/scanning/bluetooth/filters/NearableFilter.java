/*
 * Supplies one hardware filter on manufacturer-specific data with ID 0x015d and an empty byte
 * pattern. Any advertisement carrying data under that ID matches, whatever the content.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.os.Build;

import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class NearableFilter implements ScanFilterProvider {

    private ScanFilter buildNearableFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setManufacturerData(0x015d, new byte[]{});
        return builder.build();
    }

    @Override
    public List<ScanFilter> getFilters() {
        return Collections.singletonList(buildNearableFilter());
    }

    @Override
    public String toString() {
        return "NearableFilter{}";
    }
}
