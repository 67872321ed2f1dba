/*
 * Checked exception with an optional message; ApiErrorHandler returns one for every failed call.
 */
package com.evmenix.cvm2app1.retrofit;

public class ServiceException extends Exception {
    public ServiceException() {
        super();
    }

    public ServiceException(String msg) {
        super(msg);
    }
}
