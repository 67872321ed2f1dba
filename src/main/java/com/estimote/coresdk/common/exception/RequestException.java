package com.estimote.coresdk.common.exception;

import com.estimote.coresdk.e.e.a.k;
import com.estimote.coresdk.e.f.a.b.e;
import com.estimote.coresdk.e.f.a.o;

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

    public RequestException(o error) {
        super(error.getMessage(), error);
        // When the error carries no response, errorCode is -1 and errorMessage is null.
        this.errorCode = error.b() != null ? error.b().b() : -1;
        this.errorMessage = parseErrorMessage(error.b());
    }

    private static String parseErrorMessage(e response) {
        if (response == null) {
            return null;
        }
        try {
            // Any failure while parsing the response body yields a null message rather than an
            // exception.
            return k.a(k.a(response.e().a_())).p();
        } catch (Exception ignore) {
            return null;
        }

    }

}
