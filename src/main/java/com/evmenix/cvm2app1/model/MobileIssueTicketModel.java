/*
 * Wraps a TicketModel response with a status string and a message string. All three are null until
 * set, and none of the setters checks its value or relates it to the others.
 */
package com.evmenix.cvm2app1.model;

public class MobileIssueTicketModel {
    private String message;
    private TicketModel response;
    private String status;

    public String getMessage() {
        return message;
    }

    public TicketModel getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponse(TicketModel response) {
        this.response = response;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
