/*
 * Turns one beacon region into hardware scan filters: a manufacturer-data filter whose byte
 * pattern grows with how much of the region is set, plus a device-name filter when the region sets
 * no UUID, major or minor. The region is read each time getFilters runs, so the filters reflect
 * its values at that moment.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.ParcelUuid;

import com.estimote.coresdk.common.util.Preconditions;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.beacon.UnfilteredBeaconRegion;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BeaconRegionFilter implements ScanFilterProvider {

    private static final ParcelUuid SERVICE_UUID = ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    /**
     * Never null, which the constructor enforces.
     */
    private final BeaconRegion region;

    public BeaconRegionFilter(BeaconRegion beaconRegion) {
        Preconditions.requireNonNull(beaconRegion, "Beacon region cannot be null");

        this.region = beaconRegion;
    }

    /**
     * The pattern is 0x02, 0x15, then the 16 UUID bytes big-endian, then major and minor as 2-byte
     * big-endian values. A field is written only if every field before it is set. UUID plus major
     * 5 with no minor gives 2+16+2 = 20 bytes, and no UUID gives just the 2 header bytes.
     */
    private static ScanFilter buildManufacturerFilter(BeaconRegion region) {
        ScanFilter.Builder builder = new ScanFilter.Builder();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(stream);

        try {
            dataStream.write(0x02); // iBeacon Advertising indicator, 0x02 means beacon
            dataStream.write(0x15); // iBeacon length - fixed 0x15 value

            if (region.getProximityUuid() != null) {
                // Accept only UUID in region:
                ByteBuffer bb = ByteBuffer.allocate(16);
                bb.putLong(region.getProximityUuid().getMostSignificantBits());
                bb.putLong(region.getProximityUuid().getLeastSignificantBits());
                dataStream.write(bb.array());

                if (region.getMajor() != null) {
                    // writeShort keeps only the low 16 bits of the value.
                    dataStream.writeShort(region.getMajor());

                    if (region.getMinor() != null) {
                        dataStream.writeShort(region.getMinor());
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The pattern is compared with the start of the advertised data under this manufacturer
        // ID, so a shorter pattern accepts more beacons.
        builder.setManufacturerData(0x4c, stream.toByteArray());
        builder.build();
        return builder.build();
    }

    /**
     * Every criterion set on one ScanFilter must match together, here the device name and the
     * service data for the fixed service UUID.
     */
    private static ScanFilter buildNameFilter() {
        return new ScanFilter.Builder()
                .setDeviceName("estimote")
                .setServiceData(SERVICE_UUID, new byte[7], new byte[7])
                .build();
    }

    @Override
    public List<ScanFilter> getFilters() {
        List<ScanFilter> filters = new LinkedList<>();

        // Example: a region with all three fields null yields the name filter plus a 2-byte
        // manufacturer filter. An UnfilteredBeaconRegion with all fields null yields only the name
        // filter, and with any field set it yields an empty list.
        if (region.getProximityUuid() == null && region.getMajor() == null && region.getMinor() == null) {
            filters.add(buildNameFilter());
        }

        if (region instanceof UnfilteredBeaconRegion) {
            return filters;
        }

        filters.add(buildManufacturerFilter(region));
        return filters;
    }

    @Override
    public String toString() {
        return "BeaconRegionFilter{" + "region=" + region + '}';
    }
}
