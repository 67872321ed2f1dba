/*
 * A checked exception that carries a message together with its underlying cause.
 */
package com.estimote.coresdk.common.exception;

public class EstimoteException extends Exception {

    public EstimoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
