package com.estimote.coresdk.cloud.eid;

import com.estimote.coresdk.cloud.eid.response.EidResolution;
import com.estimote.coresdk.internal.network.request.RequestCallback;
import com.estimote.coresdk.internal.network.request.RequestError;
import com.estimote.coresdk.model.BeaconId;

/**
 * Resolves Eddystone EID frames. No resolution endpoint is named anywhere in this code, so every
 * request fails, and the resolver reports the EID unresolved.
 */
public class EidResolverClient {

    /**
     * One shared instance; it holds no state.
     */
    private static final EidResolverClient INSTANCE = new EidResolverClient();

    public static EidResolverClient getInstance() {
        return INSTANCE;
    }

    public void resolve(BeaconId beaconId, RequestCallback<EidResolution> callback) {
        // The callback runs synchronously on the calling thread, before resolve returns. Callers
        // must not assume it comes later.
        callback.onFailure(new RequestError("No EID resolution endpoint configured"));
    }
}
