package com.estimote.coresdk.cloud.callback;

import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.exception.RequestException;

/**
 * A {@link CloudCallback} with onSuccess/onFailure names; a request failure arrives wrapped in an
 * {@link EstimoteException}.
 */
public abstract class Callback<T> implements CloudCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(EstimoteException error);

    /**
     * Both methods are final, so subclasses can only receive results through onSuccess and
     * onFailure.
     */
    @Override
    public final void success(T result) {
        onSuccess(result);
    }

    @Override
    public final void failure(RequestException error) {
        // The RequestException is kept as the cause, so its stack trace stays reachable.
        onFailure(new EstimoteException(error.getMessage(), error));
    }
}
