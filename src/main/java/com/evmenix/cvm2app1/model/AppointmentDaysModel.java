/*
 * Holds the reply listing days open for booking: a result object, a list of day strings and a
 * selection flag that starts false. The list starts empty rather than null, so it can be iterated
 * even when the setter is never called. The setter can still replace it with null.
 */
package com.evmenix.cvm2app1.model;

import java.util.ArrayList;
import java.util.List;

public class AppointmentDaysModel {
    private GetAvailableDaysToTakeAppointmentResult GetAvailableDaysToTakeAppointmentResult;
    private List<String> ValidAppointmentDaysOut = new ArrayList<>();
    private boolean isSelected = false;

    public GetAvailableDaysToTakeAppointmentResult getGetAvailableDaysToTakeAppointmentResult() {
        return GetAvailableDaysToTakeAppointmentResult;
    }

    public void setGetAvailableDaysToTakeAppointmentResult(GetAvailableDaysToTakeAppointmentResult GetAvailableDaysToTakeAppointmentResult) {
        this.GetAvailableDaysToTakeAppointmentResult = GetAvailableDaysToTakeAppointmentResult;
    }

    public List<String> getValidAppointmentDaysOut() {
        return ValidAppointmentDaysOut;
    }

    public void setValidAppointmentDaysOut(List<String> ValidAppointmentDaysOut) {
        this.ValidAppointmentDaysOut = ValidAppointmentDaysOut;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
