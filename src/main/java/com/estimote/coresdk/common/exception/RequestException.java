/*
 * Represents a failed server call. The code and message are either given directly or taken from a
 * Retrofit error, where the HTTP status becomes the code and the raw response body becomes the
 * message.
 */
package com.estimote.coresdk.common.exception;

import okio.Okio;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * An exception to denote failure during server communication.
 */
public class RequestException extends SdkException {

    public final int errorCode;
    public final String errorMessage;

    public RequestException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public RequestException(RetrofitError error) {
        super(error.getMessage(), error);
        // -1 stands for an error that carries no HTTP response at all.
        this.errorCode = error.getResponse() != null ? error.getResponse().getStatus() : -1;
        this.errorMessage = parseErrorMessage(error.getResponse());
    }

    private static String parseErrorMessage(Response response) {
        if (response == null) {
            return null;
        }
        try {
            // Reads the whole response body as UTF-8 text. Any failure here, including a missing
            // body, yields null so that a parse problem never replaces the exception being built.
            return Okio.buffer(Okio.source(response.getBody().in())).readUtf8();
        } catch (Exception ignore) {
            return null;
        }

    }

}
