package com.estimote.coresdk.scanning.control;

import com.estimote.coresdk.common.time.SystemClock2;
import com.estimote.coresdk.observation.analytics.tracking.ProximityListener;
import com.estimote.coresdk.service.ScanService;

/**
 * Builds the controller implementation with its listener, service and clock.
 */
public class ScanControllerFactory {

    public ScanController create(ProximityListener cacheLayer, ScanService service,
                                 SystemClock2 settings) {
        return new ScanControllerImpl(cacheLayer, service, settings);
    }

}
