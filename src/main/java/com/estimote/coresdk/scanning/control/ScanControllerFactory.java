/*
 * Supplies the controller used for scanning by building a ScanControllerImpl around the given
 * proximity listener, scan service and clock.
 */
package com.estimote.coresdk.scanning.control;

import com.estimote.coresdk.common.time.Clock;
import com.estimote.coresdk.observation.analytics.tracking.ProximityListener;
import com.estimote.coresdk.service.ScanService;

public class ScanControllerFactory {

    public ScanController create(ProximityListener proximityListener, ScanService service,
                                 Clock clock) {
        return new ScanControllerImpl(proximityListener, service, clock);
    }

}
