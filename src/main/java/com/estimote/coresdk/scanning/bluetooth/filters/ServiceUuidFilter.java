/*
 * Supplies one hardware filter that accepts any advertisement listing the fixed service UUID among
 * its service UUIDs, with no check on data. It is used for ESTIMOTE_TELEMETRY and
 * ESTIMOTE_LOCATION packets, and the UUID is the same as MirrorFilter's.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ServiceUuidFilter implements ScanFilterProvider {

    private static final ParcelUuid SERVICE_UUID = new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));

    @Override
    public List<ScanFilter> getFilters() {
        return Collections.singletonList(
                new ScanFilter.Builder().setServiceUuid(SERVICE_UUID).build()
        );
    }

    @Override
    public String toString() {
        return "EstimoteServiceFilter{}";
    }
}
