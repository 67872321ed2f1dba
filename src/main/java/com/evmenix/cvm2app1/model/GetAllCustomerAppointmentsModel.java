/*
 * Holds the reply listing all of a customer's appointments: a result object and a list of
 * appointment records. The list starts empty rather than null.
 */
package com.evmenix.cvm2app1.model;

import java.util.ArrayList;
import java.util.List;

public class GetAllCustomerAppointmentsModel {
    private GetAllCustomerAppointmentsResult GetAllCustomerAppointmentsResult;
    private List<clsCustomerAppointmentInfo> AppointmentTicketInfoOut = new ArrayList<>();

    public GetAllCustomerAppointmentsResult GetAllCustomerAppointmentsResult() {
        return GetAllCustomerAppointmentsResult;
    }

    public void setGetAllCustomerAppointmentsResult(GetAllCustomerAppointmentsResult GetAllCustomerAppointmentsResult) {
        this.GetAllCustomerAppointmentsResult = GetAllCustomerAppointmentsResult;
    }

    public List<clsCustomerAppointmentInfo> getAppointmentTicketInfoOut() {
        return AppointmentTicketInfoOut;
    }

    public void setAppointmentTicketInfoOut(List<clsCustomerAppointmentInfo> AppointmentTicketInfoOut) {
        this.AppointmentTicketInfoOut = AppointmentTicketInfoOut;
    }

}
