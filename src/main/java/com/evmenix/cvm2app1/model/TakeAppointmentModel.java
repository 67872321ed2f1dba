package com.evmenix.cvm2app1.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the outcome of taking an appointment: the appointment ticket details, a list of nearest
 * appointment times and a TakeAppointmentResult with its code and description. The ticket details
 * and result start null, while the list starts empty.
 */
public class TakeAppointmentModel {
    private AppointmentTicketInfoOut AppointmentTicketInfoOut;
    /**
     * Typed as List<Object>, so elements must be cast before use. The getter returns the stored
     * list itself, and the setter replaces it by reference, so setting null makes the getter
     * return null.
     */
    private List<Object> NearestAppointmentTimesOut = new ArrayList<>();
    private TakeAppointmentResult TakeAppointmentResult;

    public AppointmentTicketInfoOut getAppointmentTicketInfoOut() {
        return AppointmentTicketInfoOut;
    }

    public List<Object> getNearestAppointmentTimesOut() {
        return NearestAppointmentTimesOut;
    }

    public TakeAppointmentResult getTakeAppointmentResult() {
        return TakeAppointmentResult;
    }

    public void setAppointmentTicketInfoOut(AppointmentTicketInfoOut AppointmentTicketInfoOut) {
        this.AppointmentTicketInfoOut = AppointmentTicketInfoOut;
    }

    public void setNearestAppointmentTimesOut(List<Object> NearestAppointmentTimesOut) {
        this.NearestAppointmentTimesOut = NearestAppointmentTimesOut;
    }

    public void setTakeAppointmentResult(TakeAppointmentResult TakeAppointmentResult) {
        this.TakeAppointmentResult = TakeAppointmentResult;
    }
}
