/*
 * Sorts the configurable-device packets of a snapshot by signal strength, strongest first, and
 * passes the sorted list to the scan service.
 */
package com.estimote.coresdk.scanning.dispatch;

import com.estimote.coresdk.model.ConfigurableDevice;
import com.estimote.coresdk.model.PacketType;
import com.estimote.coresdk.proximity.scan.store.PacketSnapshot;
import com.estimote.coresdk.service.ScanService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ConfigurableDeviceStrategy implements ScanStrategy {

    @Override
    public void process(PacketSnapshot snapshot, ScanService scanService) {
        scanService.updateConfigurableDevices(sortConfigurableDevices(snapshot));
    }

    private List<ConfigurableDevice> sortConfigurableDevices(PacketSnapshot snapshot) {
        final List<ConfigurableDevice> configurableDevices =
                snapshot.getPackets(PacketType.CONFIGURABLE_DEVICE);

        Collections.sort(configurableDevices, COMPARATOR_BY_PRIORITY);

        return configurableDevices;
    }

    private static final Comparator<ConfigurableDevice> COMPARATOR_BY_PRIORITY =
            new Comparator<ConfigurableDevice>() {
                @Override
                public int compare(ConfigurableDevice c1, ConfigurableDevice c2) {
                    // Returns -1 when c1 has the stronger signal, so rssi -50 sorts before -70.
                    // Equal values return 0 and keep their order, because Collections.sort is
                    // stable.
                    return c2.rssi < c1.rssi ? -1 : (c2.rssi.equals(c1.rssi) ? 0 : 1);
                }
            };

}
