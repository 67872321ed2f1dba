package com.evmenix.cvm2app1.model;

/**
 * Plain status/message reply of the user and device calls.
 */
public class ResponseModel {
    private String status;
    private String message;

    /**
     * Null unless a status was set, so callers should not dereference it unchecked.
     */
    public String getStatus() {
        return status;
    }
}
