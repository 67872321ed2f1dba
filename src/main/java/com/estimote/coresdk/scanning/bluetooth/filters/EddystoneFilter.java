/*
 * Supplies one hardware filter that accepts any advertisement listing the fixed service UUID, with
 * no check on service data. FilterFactoryImpl uses it for every Eddystone packet type, and a new
 * filter is built on each call.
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
class EddystoneFilter implements ScanFilterProvider {

    private static final ParcelUuid SERVICE_UUID = new ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));

    @Override
    public List<ScanFilter> getFilters() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setServiceUuid(SERVICE_UUID);
        return Collections.singletonList(builder.build());
    }

    @Override
    public String toString() {
        return "EddystoneFilter{}";
    }
}
