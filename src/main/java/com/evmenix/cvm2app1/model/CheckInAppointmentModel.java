/*
 * Holds the reply to a check-in request: a code and description, the appointment returned, and the
 * nearest allowed check-in time as a string. Every field stays null until set.
 */
package com.evmenix.cvm2app1.model;

public class CheckInAppointmentModel {
    /*"CheckInAppointmentResult" : {
        "Code" : 0,
                "Description" : ""
    },
        "AppointmentTicketInfoOut" : {},
        "NearestCheckInTimeOut" : ""*/

    private CheckInAppointmentResult CheckInAppointmentResult;
    private String NearestCheckInTimeOut;
    /**
     * The reply key AppointmentTicketInfoOut is held as a clsCustomerAppointmentInfo, not as the
     * AppointmentTicketInfoOut class.
     */
    private clsCustomerAppointmentInfo AppointmentTicketInfoOut;

    public clsCustomerAppointmentInfo getAppointmentTicketInfoOut() {
        return AppointmentTicketInfoOut;
    }

    public void setAppointmentTicketInfoOut(clsCustomerAppointmentInfo AppointmentTicketInfoOut) {
        this.AppointmentTicketInfoOut = AppointmentTicketInfoOut;
    }

    public CheckInAppointmentResult getCheckInAppointmentResult() {
        return CheckInAppointmentResult;
    }

    public void setCheckInAppointmentResult(CheckInAppointmentResult checkInAppointmentResult) {
        CheckInAppointmentResult = checkInAppointmentResult;
    }

    public String getNearestCheckInTimeOut() {
        return NearestCheckInTimeOut;
    }

    public void setNearestCheckInTimeOut(String nearestCheckInTimeOut) {
        NearestCheckInTimeOut = nearestCheckInTimeOut;
    }
}
