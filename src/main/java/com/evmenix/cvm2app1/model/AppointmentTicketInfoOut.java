/*
 * Holds one booked ticket: its day and time as strings, the Service it is for, and the ticket
 * number. The accessors name the Service type in full but otherwise only read and write the
 * fields.
 */
package com.evmenix.cvm2app1.model;

public class AppointmentTicketInfoOut {
    private String AppointmentDay;
    private String AppointmentTime;
    private Service Service;
    private String TicketNumber;

    public String getAppointmentDay() {
        return AppointmentDay;
    }

    public void setAppointmentDay(String AppointmentDay) {
        this.AppointmentDay = AppointmentDay;
    }

    public String getAppointmentTime() {
        return AppointmentTime;
    }

    public void setAppointmentTime(String AppointmentTime) {
        this.AppointmentTime = AppointmentTime;
    }

    public com.evmenix.cvm2app1.model.Service getService() {
        return Service;
    }

    public void setService(com.evmenix.cvm2app1.model.Service Service) {
        this.Service = Service;
    }

    public String getTicketNumber() {
        return TicketNumber;
    }

    public void setTicketNumber(String TicketNumber) {
        this.TicketNumber = TicketNumber;
    }
}
