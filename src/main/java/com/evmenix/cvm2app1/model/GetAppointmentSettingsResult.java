/*
 * Holds one Integer code and one String description for the appointment settings request. Both
 * stay null until set, and the setters store values as given.
 */
package com.evmenix.cvm2app1.model;

public class GetAppointmentSettingsResult {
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
