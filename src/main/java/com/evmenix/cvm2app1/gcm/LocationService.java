/*
 * Obtains a single device location fix through the Google Play services fused location provider,
 * turns it into a line of address text with Geocoder, and stores the latitude and longitude in the
 * application preferences. Each intent builds a location request, then a client, issues a settings
 * check and starts an asynchronous connect. When the client connects, onConnected requests updates
 * with this service as the listener. The first fix that onLocationChanged accepts removes the
 * updates, disconnects the client and starts the address lookup on a new thread.
 * createLocationRequest must run first, because both the settings check and the update request
 * read what it sets up.
 */
package com.evmenix.cvm2app1.gcm;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.evmenix.cvm2app1.CVMMobilityApplication;

import et.ethiotelecom.mobilebooking.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 */
public class LocationService extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private final String logTag = LocationService.class.getSimpleName();

    /**
     * Created anew by buildGoogleApiClient on each intent. It is used by the settings check, the
     * update request, the removal of updates and the disconnect after the first accepted fix.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Set by createLocationRequest. The settings request and requestLocationUpdates both use this
     * same object, so it must exist before either runs.
     */
    private LocationRequest locationRequest;
    private LocationSettingsRequest.Builder settingsBuilder;

    public LocationService() {
        super("LocationService");
    }

    private void createLocationRequest() {
        // Updates are requested every 10 000 ms, may arrive as often as every 1 000 ms when fixes
        // are available sooner, and favour balanced power over accuracy. The settings builder
        // wraps this same request, so the settings check covers the same priority.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);  // 10 seconds
        locationRequest.setFastestInterval(1000);  // 1 Second
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        settingsBuilder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        settingsBuilder.setAlwaysShow(true);
    }

    /**
     * Check if the device location is enabled or disabled
     */
    private void checkLocationSettings() {
        // The client is non-null here only because onHandleIntent calls buildGoogleApiClient
        // first. settingsBuilder must also be set already, or build() cannot be called on it.
        if (googleApiClient != null) {
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsBuilder.build());

            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    LocationSettingsStates state = result.getLocationSettingsStates();

                    // Every status code only ends the switch, so nothing is done with the outcome
                    // of the check. Updates are requested in onConnected whatever it reports.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            break;

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog
                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            break;
                    }
                }
            });
        }
    }

    /**
     * Reverse-geocodes one coordinate pair into a single line of text and also saves the pair in
     * the application preferences. The text starts from the first address line of the first match.
     * Locality, admin area, postal code and country name are then appended, each only when it is
     * not already a substring of the text. For example, a line "5 Main St, Springfield" with
     * locality "Springfield" and admin area "Ohio" gives "5 Main St, Springfield Ohio".
     */
    public String getAddressFromLocation(double lat, double lng) {
        String result = "";
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(this, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(lat, lng, 1); // Here 1 represent max location result to returned
            StringBuilder sb = new StringBuilder();
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                sb.append(address.getAddressLine(0));
                // A null first line starts the result as "", so any part appended after it begins
                // with a space.
                result = address.getAddressLine(0) != null ? address.getAddressLine(0) : "";
                if (address.getLocality() != null) {
                    String locality = address.getLocality();
                    if (!result.contains(locality))
                        result += " " + locality;
                }

                if (address.getAdminArea() != null) {
                    String administrativeArea = address.getAdminArea();
                    if (!result.contains(administrativeArea))
                        result += " " + administrativeArea;
                }

                if (address.getPostalCode() != null) {
                    String postalCode = address.getPostalCode();
                    if (!result.contains(postalCode))
                        result += " " + postalCode;
                }

                if (address.getCountryName() != null) {
                    String textCountryName = address.getCountryName();
                    if (!result.contains(textCountryName))
                        result += " " + textCountryName;
                }
            }
        } catch (IOException e) {
            // An IOException, for example when the network is unavailable, leaves the result
            // empty. The coordinates below are still stored.
            e.printStackTrace();
        }
        // The coordinates are saved as strings, with a synchronous commit for each, whether or not
        // an address was found. The preferences therefore hold the last accepted fix even when the
        // returned text is empty.
        Log.e(logTag, result);
        ((CVMMobilityApplication)getApplicationContext()).getPreferences().edit().putString(getString(R.string.pref_latitude), String.valueOf(lat)).commit();
        ((CVMMobilityApplication)getApplicationContext()).getPreferences().edit().putString(getString(R.string.pref_longitude), String.valueOf(lng)).commit();
        return result;
    }

    /**
     * Registers this service for connection, suspension and failure callbacks. Connecting is left
     * to onHandleIntent, after the settings check has been issued.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Suspension and failure are only logged and no reconnect is attempted, so no fix and no
     * stored coordinates result from that intent.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.e(logTag, "onConnectionSuspended");
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e(logTag, "onLocationChanged");

        // A fix is skipped when either coordinate is exactly 0, so a point on the equator or prime
        // meridian is never accepted. Updates stop and the client disconnects after the first fix
        // that passes, which makes this a single-shot lookup. The address lookup goes to the
        // network, so it runs off the main thread.
        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
            stopLocationUpdates();
            googleApiClient.disconnect();
            final double latitude = location.getLatitude();
            final double longitude = location.getLongitude();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getAddressFromLocation(latitude, longitude);
                }
            }).start();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates are requested only here, once the client reports it is connected.
        startLocationUpdates();

        Log.e(logTag, "onConnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(logTag, "onConnectionFailed");
    }

    /**
     * The listener is removed only while the client is connected; otherwise the call is skipped.
     */
    protected void stopLocationUpdates() {
            if (googleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    protected void startLocationUpdates() {
        // Either fine or coarse permission is enough. With neither granted, no request is made,
        // onLocationChanged is never called and no coordinates are stored.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * The order matters. The request is built first because the settings check and the later
     * update request read it. The client must exist before checkLocationSettings, which skips a
     * null client, and before connect. connect returns at once, and onConnected runs later.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("TAG", "on Handle Intent");
        createLocationRequest();
        buildGoogleApiClient();
        checkLocationSettings();
        googleApiClient.connect();
    }
}
