// Part of the stand-in for Google Play services location; not a class of the real library.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link FusedLocationProviderApi} handing on to android.location.LocationManager (of the
 * application context), so that fixes fed to LocationManager reach the app. Every fix the
 * providers report is passed on (minimum time and distance 0); the request's intervals and
 * priority are not applied.
 */
final class LocationManagerFusedApi implements FusedLocationProviderApi {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** The platform listener registered for each app listener. */
    private final Map<LocationListener, Registration> registrations = new HashMap<LocationListener, Registration>();

    private static final class Registration implements android.location.LocationListener {
        final LocationManager locationManager;
        final LocationListener listener;

        Registration(LocationManager locationManager, LocationListener listener) {
            this.locationManager = locationManager;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        checkConnected(client);
        if (listener == null) {
            throw new NullPointerException("Listener must not be null");
        }
        unregister(listener);
        LocationManager locationManager = (LocationManager) client.getContext()
                .getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        final Registration registration = new Registration(locationManager, listener);
        List<String> providers = existingProviders(locationManager);
        for (String provider : providers) {
            // Each provider gets a registration with the same listener, so when both GPS and
            // network exist the listener receives the fixes of each as they arrive, unlike the
            // real fused provider, which blends its sources into one stream of fixes.
            locationManager.requestLocationUpdates(provider, 0L, 0f, registration, Looper.getMainLooper());
        }
        synchronized (registrations) {
            registrations.put(listener, registration);
        }

        final Location lastKnown = newestLastKnown(locationManager, providers);
        if (lastKnown != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    boolean stillRegistered;
                    synchronized (registrations) {
                        stillRegistered = registrations.get(listener) == registration;
                    }
                    if (stillRegistered) {
                        listener.onLocationChanged(lastKnown);
                    }
                }
            });
        }
        return success();
    }

    @Override
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkConnected(client);
        unregister(listener);
        return success();
    }

    private void unregister(LocationListener listener) {
        Registration registration;
        synchronized (registrations) {
            registration = registrations.remove(listener);
        }
        if (registration != null && registration.locationManager != null) {
            registration.locationManager.removeUpdates(registration);
        }
    }

    private static void checkConnected(GoogleApiClient client) {
        if (client == null) {
            throw new NullPointerException("GoogleApiClient parameter is required.");
        }
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static List<String> existingProviders(LocationManager locationManager) {
        List<String> providers = new ArrayList<String>();
        if (locationManager == null) {
            return providers;
        }
        List<String> all = locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (all.contains(provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }

    private static Location newestLastKnown(LocationManager locationManager, List<String> providers) {
        Location newest = null;
        for (String provider : providers) {
            Location location;
            try {
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                location = null;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private static PendingResult<Status> success() {
        return new MainLooperPendingResult<Status>() {
            @Override
            Status compute() {
                return new Status(LocationSettingsStatusCodes.SUCCESS);
            }
        };
    }
}
