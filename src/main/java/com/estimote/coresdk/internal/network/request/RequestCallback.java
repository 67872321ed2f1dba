/*
 * Receives the outcome of one internal request: either the parsed response together with its
 * details, or an error.
 */
package com.estimote.coresdk.internal.network.request;

import com.estimote.coresdk.internal.network.request.response.ResponseInfo;

public interface RequestCallback<T> {

    void onSuccess(T response, ResponseInfo info);

    void onFailure(RequestError error);
}
