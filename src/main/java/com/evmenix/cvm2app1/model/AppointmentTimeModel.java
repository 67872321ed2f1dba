/*
 * Holds the reply listing open appointment times for one day: a result object and a list of time
 * strings. The list starts empty so it can be iterated before any setter call, though setting null
 * replaces it.
 */
package com.evmenix.cvm2app1.model;

import java.util.ArrayList;
import java.util.List;

public class AppointmentTimeModel {
    private GetDayAvailableTimesToTakeAppointmentResult GetDayAvailableTimesToTakeAppointmentResult;
    private List<String> ValidDayAppointmentTimesOut = new ArrayList<>();

    public GetDayAvailableTimesToTakeAppointmentResult getGetDayAvailableTimesToTakeAppointmentResult() {
        return GetDayAvailableTimesToTakeAppointmentResult;
    }

    public void setGetDayAvailableTimesToTakeAppointmentResult(GetDayAvailableTimesToTakeAppointmentResult GetDayAvailableTimesToTakeAppointmentResult) {
        this.GetDayAvailableTimesToTakeAppointmentResult = GetDayAvailableTimesToTakeAppointmentResult;
    }

    public List<String> getValidDayAppointmentTimesOut() {
        return ValidDayAppointmentTimesOut;
    }

    public void setValidDayAppointmentTimesOut(List<String> ValidDayAppointmentTimesOut) {
        this.ValidDayAppointmentTimesOut = ValidDayAppointmentTimesOut;
    }
}
