/*
 * Unchecked base exception for SDK errors, so callers need no throws clauses.
 */
package com.estimote.coresdk.common.exception;

public class SdkException extends RuntimeException {
    public SdkException(String detailMessage) {
        super(detailMessage);
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
