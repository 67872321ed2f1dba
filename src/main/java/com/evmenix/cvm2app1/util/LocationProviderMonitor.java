package com.evmenix.cvm2app1.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * Registers receivers on a context and remembers which are registered, so a receiver is never
 * registered or unregistered twice.
 */
public class LocationProviderMonitor {
    private final Context context;
    private final Set<BroadcastReceiver> registered = new HashSet<>();

    public LocationProviderMonitor(Context context) {
        this.context = context;
    }

    public boolean isRegistered(BroadcastReceiver receiver) {
        return registered.contains(receiver);
    }

    /**
     * Does not consult isRegistered; callers check it first to keep one registration per receiver.
     */
    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
        registered.add(receiver);
    }

    public void unregister(BroadcastReceiver receiver) {
        // unregisterReceiver throws for an unknown receiver before the set is touched, so the set
        // still matches.
        context.unregisterReceiver(receiver);
        registered.remove(receiver);
    }
}
