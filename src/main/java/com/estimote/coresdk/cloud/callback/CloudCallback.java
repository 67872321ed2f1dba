package com.estimote.coresdk.cloud.callback;

import com.estimote.coresdk.common.exception.RequestException;

/**
 * Receives the result of one cloud request.
 */
public interface CloudCallback<T> {

    void success(T result);

    /**
     * Called with the cause when the request gives no result.
     */
    void failure(RequestException error);
}
