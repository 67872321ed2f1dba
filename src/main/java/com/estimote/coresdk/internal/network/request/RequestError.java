/*
 * Describes a failed request by its message alone.
 */
package com.estimote.coresdk.internal.network.request;

public class RequestError {

    public final String message;

    public RequestError(String message) {
        this.message = message;
    }
}
