/*
 * A unit of work that reads one snapshot of scanned packets and reports what it finds to the scan
 * service.
 */
package com.estimote.coresdk.scanning.dispatch;

import com.estimote.coresdk.proximity.scan.store.PacketSnapshot;
import com.estimote.coresdk.service.ScanService;

public interface ScanStrategy {

    void process(PacketSnapshot snapshot, ScanService scanService);

}
