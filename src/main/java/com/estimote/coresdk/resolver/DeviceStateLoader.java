/*
 * Fills a NearablePacket's color and nearable type from cloud beacon details, caching lookups per
 * packet, and reports the packet's zero-temperature and zero-acceleration flags back to the cloud.
 * loadState asks the cache, and when the cache runs its loader, the loader starts the details
 * request and also calls pushState. Results are written into the given packet, which is then
 * passed to the callback.
 */
package com.estimote.coresdk.resolver;

import com.estimote.coresdk.cloud.api.CloudClient;
import com.estimote.coresdk.cloud.callback.CloudCallback;
import com.estimote.coresdk.cloud.model.BeaconColor;
import com.estimote.coresdk.cloud.model.BeaconDetails;
import com.estimote.coresdk.cloud.model.NearableType;
import com.estimote.coresdk.common.exception.RequestException;
import com.estimote.coresdk.common.util.ExpiringCache;
import com.estimote.coresdk.scanning.identity.BeaconUuid;
import com.estimote.coresdk.model.NearablePacket;

/**
 * Loads the current Nearable (color and type) state from cloud. Also it pushes the
 * packet's state to the cloud
 *
 * @exclude
 */
public class DeviceStateLoader {

    public interface StateCallback {
        void onLoaded(NearablePacket packet);
    }

    private final ExpiringCache<NearablePacket, BeaconDetails> cache = new ExpiringCache<>(new ExpiringCache.Loader<NearablePacket, BeaconDetails>() {
        @Override
        public void load(final NearablePacket packet, final ExpiringCache.Callback<BeaconDetails> callback) {
            CloudClient.getInstance().getBeacon(packet.identifier, new CloudCallback<BeaconDetails>() {
                @Override
                public void success(BeaconDetails response) {
                    callback.onLoaded(response);
                }

                @Override
                public void failure(RequestException exception) {
                    // A request failure is reported as a loaded null rather than as onFailure, so
                    // loadState falls back to UNKNOWN values through its null branch.
                    callback.onLoaded(null);
                }
            });

            // pushState starts alongside the lookup without waiting for it, and only when the
            // cache invokes the loader rather than on every loadState call.
            pushState(packet);
        }
    });


    private void pushState(NearablePacket packet) {
        BeaconDetails state = new BeaconDetails();
        state.identifier = packet.identifier;

        // Only true flags are set on the update, and false ones are left unset.
        if (packet.isTemperatureZero()) state.temperatureZero = true;
        if (packet.isAccelerationZero()) state.accelerationZero = true;

        // Both outcomes of the update are ignored, so a failed push has no effect on the loaded
        // state.
        CloudClient.getInstance().updateBeacon(BeaconUuid.of(packet.identifier), state, new CloudCallback<BeaconDetails>() {
            @Override
            public void success(BeaconDetails response) { }

            @Override
            public void failure(RequestException exception) { }
        });
    }

    public void loadState(final NearablePacket packet, final StateCallback callback) {
        cache.get(packet, new ExpiringCache.Callback<BeaconDetails>() {
            @Override
            public void onFailure() {
                packet.color = BeaconColor.UNKNOWN;
                packet.nearableType = NearableType.UNKNOWN;
                callback.onLoaded(packet);
            }

            @Override
            public void onLoaded(BeaconDetails state) {
                if (state != null) {
                    packet.color = state.color;
                    packet.nearableType = state.nearableType;
                } else {
                    packet.color = BeaconColor.UNKNOWN;
                    packet.nearableType = NearableType.UNKNOWN;
                }
                callback.onLoaded(packet);
            }
        });
    }

}
