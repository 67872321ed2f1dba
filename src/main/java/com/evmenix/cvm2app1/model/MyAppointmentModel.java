/*
 * Describes one appointment entry with its id, number, branch, service, time, date and type.
 * Several string fields start as empty strings rather than null, so their getters return "" before
 * any setter runs. The setters store values with no checks.
 */
package com.evmenix.cvm2app1.model;

public class MyAppointmentModel {
    private int id;
    /**
     * These fields start as "": no, branch_name, service, date and englishDate. getNo() on a fresh
     * object gives "", while getTime() and getType() give null.
     */
    private String no = "";
    /**
     * Held as a String rather than a number, so callers must parse it if they need to do
     * arithmetic with it.
     */
    private String noOfWaitingCustomer;
    private String branch_name = "";
    private String service = "";
    private String time;
    private String date = "";
    private String englishDate = "";
    private String type;
    /**
     * The primitive ints default to 0, so a value of 0 cannot be told apart from a value that was
     * never set.
     */
    private int branchId = 0;
    private int serviceId = 0;

    public int getBranchId() {
        return branchId;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public String getDate() {
        return date;
    }

    public String getEnglishDate() {
        return englishDate;
    }

    public int getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public String getNoOfWaitingCustomer() {
        return noOfWaitingCustomer;
    }

    public String getService() {
        return service;
    }

    public int getServiceId() {
        return serviceId;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    /**
     * The setter is named setBranchName but the getter is getBranch_name. Both work on the
     * branch_name field.
     */
    public void setBranchName(String branch_name) {
        this.branch_name = branch_name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEnglishDate(String englishDate) {
        this.englishDate = englishDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setNoOfWaitingCustomer(String noOfWaitingCustomer) {
        this.noOfWaitingCustomer = noOfWaitingCustomer;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
