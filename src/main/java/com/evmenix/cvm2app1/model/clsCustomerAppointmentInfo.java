/*
 * Record of one customer appointment. Day and time are kept as unparsed strings next to a ticket
 * number, and Branch, CustomerInfo and Service objects are held by reference and returned exactly
 * as set.
 */
package com.evmenix.cvm2app1.model;

public class clsCustomerAppointmentInfo {
    private String AppointmentDay;
    private String AppointmentTime;
    private String TicketNumber;
    private Branch Branch;
    private CustomerInfo CustomerInfo;
    private Service Service;

    public String getAppointmentDay() {
        return AppointmentDay;
    }

    public void setAppointmentDay(String appointmentDay) {
        AppointmentDay = appointmentDay;
    }

    public String getAppointmentTime() {
        return AppointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        AppointmentTime = appointmentTime;
    }

    public String getTicketNumber() {
        return TicketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        TicketNumber = ticketNumber;
    }

    public Branch getBranch() {
        return Branch;
    }

    public void setBranch(Branch branch) {
        // The field and its type share the name Branch. Java reads a simple name in an expression
        // as the variable first, so this assigns the field, as do the same patterns for
        // CustomerInfo and Service.
        Branch = branch;
    }

    public CustomerInfo getCustomerInfo() {
        return CustomerInfo;
    }

    public void setCustomerInfo(CustomerInfo customerInfo) {
        CustomerInfo = customerInfo;
    }

    public Service getService() {
        return Service;
    }

    public void setService(Service service) {
        Service = service;
    }
}
