package com.evmenix.cvm2app1.model;

/**
 * Reply of the feedback-list call: how many visits wait for feedback.
 */
public class NotificationCountModel {
    private String status;
    private String message;
    /**
     * An int field, so an unset count reads as 0, not null.
     */
    private int responseCount;

    public int getResponseCount() {
        return responseCount;
    }
}
