/*
 * Bundles a TakeAppointmentModel response with a status string and a message string. The three
 * fields are independent: each starts null and is replaced as given by its own setter.
 */
package com.evmenix.cvm2app1.model;

public class MobileTakeAppointmentModel {
    private String message;
    private TakeAppointmentModel response;
    private String status;

    public String getMessage() {
        return message;
    }

    public TakeAppointmentModel getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponse(TakeAppointmentModel response) {
        this.response = response;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
