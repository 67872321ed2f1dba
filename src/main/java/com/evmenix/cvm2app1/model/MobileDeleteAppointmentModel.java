/*
 * Wraps a DeleteAppointmentModel response together with two strings, a status and a message. All
 * three start null and are kept exactly as the setters receive them, with no link enforced between
 * status and response.
 */
package com.evmenix.cvm2app1.model;

public class MobileDeleteAppointmentModel {
    private String message;
    private DeleteAppointmentModel response;
    private String status;

    public String getMessage() {
        return message;
    }

    public DeleteAppointmentModel getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponse(DeleteAppointmentModel response) {
        this.response = response;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
