/*
 * Records the Integer code and String description that come with the day's available times.
 * Nothing is validated, and both stay null until set.
 */
package com.evmenix.cvm2app1.model;

public class GetDayAvailableTimesToTakeAppointmentResult {
    private Integer Code;
    private String Description;

    public Integer getCode() {
        return Code;
    }

    public String getDescription() {
        return Description;
    }

    public void setCode(Integer Code) {
        this.Code = Code;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }
}
