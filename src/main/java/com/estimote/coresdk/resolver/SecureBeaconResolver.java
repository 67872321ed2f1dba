package com.estimote.coresdk.resolver;

import com.estimote.coresdk.cloud.api.CloudClient;
import com.estimote.coresdk.cloud.callback.CloudCallback;
import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.common.exception.RequestException;
import com.estimote.coresdk.common.util.ExpiringCache;
import com.estimote.coresdk.common.util.SdkLogger;
import com.estimote.coresdk.scanning.identity.SecureUuidChecker;
import com.estimote.coresdk.model.IBeaconDevice;

/**
 * <p> The cloud resolver for beacons with a secure UUID </p>
 *
 * @exclude
 */
public class SecureBeaconResolver {

    /**
     * Callback used when the resolution is complete
     */
    public interface SecureResolveCallback {

        /**
         * The result callback. Returns the {@link IBeaconDevice} with the resolved UUID, major and minor
         *
         * @param result The resolved beacon
         */
        void onResolved(IBeaconDevice result);
    }

    /**
     * The caching layer, so the resolve is not called with the same parameters twice
     */
    private final ExpiringCache<IBeaconDevice, BeaconInfo> cache = new ExpiringCache<>(new ExpiringCache.Loader<IBeaconDevice, BeaconInfo>() {
        // Looks up the beacon by the UUID, major and minor it broadcasts. The cache key uses
        // IBeaconDevice.equals, which compares only those three fields.
        @Override
        public void load(final IBeaconDevice device, final ExpiringCache.Callback<BeaconInfo> callback) {
            getClient().getBeaconByKey(
                    device.getProximityUUID(),
                    device.getMajor(),
                    device.getMinor(),
                    new CloudCallback<BeaconInfo>() {
                @Override
                public void success(BeaconInfo response) {
                    callback.onLoaded(response);
                }

                @Override
                public void failure(RequestException error) {
                    // A 404 is treated as a definite empty answer and goes to onLoaded with null.
                    // Any other error is reported as a failure.
                    if (error.errorCode == 404) {
                        // not found, the result is empty
                        callback.onLoaded(null);
                    } else {
                        callback.onFailure();
                    }
                }
            });
        }
    });

    /**
     * Attempts to resolve the secure UUID, major and minor of the device. Provides the resolved device in the callback.
     *
     * @param device The {@link IBeaconDevice} to resolve
     * @param callback The result callback. Returns the {@link IBeaconDevice} with the resolved UUID, major and minor
     */
    public void resolve(final IBeaconDevice device, final SecureResolveCallback callback) {
        // only devices with a secure uuid are resolved
        if (!SecureUuidChecker.isSecureUuid(device)) {
            // A device without a secure UUID is dropped here and the callback is never called.
            return;
        }

        // Secure uuid beacons can't be resolved without the cloud credentials
        if (!hasCredentials()) {
            // Only a warning is logged; the callback is not called.
            SdkLogger.logWarning("SecureBeaconRegion used without AppID and AppToken being set. See EstimoteSDK#initialize in order to resolve Secure UUID beacons");
            return;
        }


        // If the SDK is initialized, we can query safely
        cache.get(device, new ExpiringCache.Callback<BeaconInfo>() {
            // Failures are swallowed, so the caller gets no callback when resolution fails.
            @Override
            public void onFailure() {
                // ignored
            }

            @Override
            public void onLoaded(BeaconInfo response) {
                // A null response, meaning the beacon was not found, also produces no callback.
                if (response != null) {
                    // call the callback with resolved values
                    IBeaconDevice secureIBeacon = new IBeaconDevice(response.uuid, device.getMacAddress(), response.major, response.minor, device.getMeasuredPower(), device.getRssi());
                    callback.onResolved(secureIBeacon);
                }
            }
        });
    }

    /**
     * Checks if the cloud credentials are set
     */
    protected boolean hasCredentials() {
        return CloudClient.getInstance().hasCredentials();
    }

    /**
     * Get CloudClient instance
     */
    protected CloudClient getClient() {
        return CloudClient.getInstance();
    }
}
