/*
 * Answers at call time whether scanning can work, by checking the device feature, the adapter
 * state and the location permissions; nothing is cached.
 */
package com.estimote.coresdk.common.requirements;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether beacons can be seen now: Bluetooth LE present and on, and a location permission held.
 */
public class RequirementsChecker {

    public static boolean areRequirementsMet(Context context) {
        // Without the LE feature there is no need to look up the adapter.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing Bluetooth service or a missing adapter counts as "not met" rather than
        // throwing.
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // Either location permission is enough; fine or coarse alone passes.
        return adapter != null && adapter.isEnabled()
                && (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
}
