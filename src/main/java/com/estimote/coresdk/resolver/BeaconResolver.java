package com.estimote.coresdk.resolver;

import com.estimote.coresdk.cloud.api.CloudClient;
import com.estimote.coresdk.cloud.eid.EidResolverClient;
import com.estimote.coresdk.cloud.eid.response.EidResolution;
import com.estimote.coresdk.common.util.ExpiringCache;
import com.estimote.coresdk.internal.network.request.RequestCallback;
import com.estimote.coresdk.internal.network.request.RequestError;
import com.estimote.coresdk.internal.network.request.response.ResponseInfo;
import com.estimote.coresdk.model.BeaconId;
import com.estimote.coresdk.model.EddystoneDevice;
import com.estimote.coresdk.model.EddystoneEID;

/**
 * The Eddystone EID resolver
 */
public class BeaconResolver {

    /**
     * Callback used when the resolution is complete
     */
    public interface ResolveCallback {

        /**
         * The result callback. Returns the {@link EddystoneDevice} with the resolution information
         *
         * @param device The device
         */
        void onResolved(EddystoneDevice device);
    }

    /**
     * The caching layer to prevent making the same request to the backend again
     */
    private final ExpiringCache<BeaconId, EddystoneDevice> cache = new ExpiringCache<>(new ExpiringCache.Loader<BeaconId, EddystoneDevice>() {
        // Loads one cache entry. A request that returns, even with no results, is reported as
        // loaded; only a transport or server failure is reported as a failure.
        @Override
        public void load(final BeaconId beaconId, final ExpiringCache.Callback<EddystoneDevice> callback) {
            EidResolverClient.getInstance().resolve(beaconId, new RequestCallback<EidResolution>() {
                @Override
                public void onSuccess(EidResolution response, ResponseInfo info) {
                    // Only the first result is used; any further results in the response are
                    // ignored.
                    if (response.results != null && !response.results.isEmpty()) {
                        // major and minor are passed where EddystoneDevice takes rssi and txPower,
                        // so the device reports those numbers in those fields.
                        callback.onLoaded(new EddystoneDevice(beaconId.macAddress, beaconId.major, beaconId.minor, null, null, null, null, null, new EddystoneEID(beaconId.scanRecord.asString(), response.results.get(0))));
                    } else {
                        // no results, that's fine!
                        callback.onLoaded(new EddystoneDevice(beaconId.macAddress, beaconId.major, beaconId.minor, null, null, null, null, null, new EddystoneEID(beaconId.scanRecord.asString(), null)));
                    }
                }

                @Override
                public void onFailure(RequestError error) {
                    // The resolution failed, report it to the cache
                    callback.onFailure();
                }
            });
        }
    });

    /**
     * Attempts to resolve the EID
     *
     * @param beaconId The identifier consisting of mac address and eddystone frame
     * @param callback The result callback. Returns the {@link EddystoneDevice} with the resolution information
     */
    public void resolve(final BeaconId beaconId, final ResolveCallback callback) {
        // Do nothing if SDK is not initialized
        if (!isInitialized()) {
            // Nothing is called back here, so a caller waiting on the callback never hears back
            // while there are no credentials.
            return;
        }

        // return the device, with the eid information if it could be resolved
        cache.get(beaconId, new ExpiringCache.Callback<EddystoneDevice>() {
            // A failed load falls back to a device whose EID is unresolved and carries only the
            // raw frame string, so the caller still gets a device.
            @Override
            public void onFailure() {
                // the resolution failed, return the device with the unresolved eid
                callback.onResolved(new EddystoneDevice(beaconId.macAddress, beaconId.major, beaconId.minor, null, null, null, null, null, new EddystoneEID(beaconId.scanRecord.asString())));
            }

            @Override
            public void onLoaded(EddystoneDevice device) {
                // return the resolved device
                if (device != null) {
                    // A null device produces no callback at all. The loader above never reports
                    // null as loaded, so this only guards against the cache doing so.
                    callback.onResolved(device);
                }
            }
        });
    }

    /**
     * Checks if the cloud credentials are set
     */
    protected boolean isInitialized() {
        return CloudClient.getInstance().hasCredentials();
    }
}
