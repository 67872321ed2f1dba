package com.estimote.coresdk.common.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Developer switches for scanning, read from the app manifest's application meta-data under
 * "com.estimote.coresdk." + the constant's name, for example
 * {@code <meta-data android:name="com.estimote.coresdk.FORCE_OLD_SCANNING_API" android:value="true"/>}.
 */
public enum ConfigFlag {
    FORCE_OLD_SCANNING_API,
    DISABLE_HARDWARE_FILTERING,
    DISABLE_BATCH_SCANNING;

    public boolean isEnabled(Context context) {
        // The manifest is read on every call; nothing is cached.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Missing meta-data or a missing key reads as false, so every flag is off by default.
            return metaData != null && metaData.getBoolean("com.estimote.coresdk." + name(), false);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the flag is treated as off.
            return false;
        }
    }
}
