package com.estimote.coresdk.scanning.bluetooth.scanners;

import android.content.Context;

import com.estimote.coresdk.common.config.ConfigFlag;
import com.estimote.coresdk.scanning.scheduling.listeners.ScanResultListener;

/**
 * Builder for {@link Scanner}.
 */
public class ScannerFactory {

    /**
     * API 21 or higher selects the Lollipop scanner unless the config flag forces the legacy path;
     * only the Lollipop scanner gets the application context, the legacy one keeps the passed
     * context.
     */
    public Scanner createScanner(int apiLevel, Context context, ScanResultListener callback) {
        if (apiLevel >= 21 && !ConfigFlag.FORCE_OLD_SCANNING_API.isEnabled(context)) {
            // API 21+ and no forced old scanning API
            return new LollipopScanner(context.getApplicationContext(), callback);
        } else {
            // Old API or forced:
            return new LegacyScanner(context, callback);
        }
    }
}
