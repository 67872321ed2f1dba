/*
 * Supplies one hardware filter matching advertisements whose service data for the fixed service
 * UUID begins with the byte 0x06. It shares its UUID with ServiceUuidFilter but is narrower, since
 * that filter only checks that the UUID is advertised.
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
class MirrorFilter implements ScanFilterProvider {

    private static final ParcelUuid SERVICE_UUID = new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));

    private static ScanFilter buildMirrorFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setServiceData(SERVICE_UUID, new byte[]{0x06});
        return builder.build();
    }

    @Override
    public List<ScanFilter> getFilters() {
        return Collections.singletonList(buildMirrorFilter());
    }

    @Override
    public String toString() {
        return "MirrorFilter{}";
    }
}
