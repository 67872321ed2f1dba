/*
 * Code and description of a check-in reply. Code is an Integer, so it is null until set.
 */
package com.evmenix.cvm2app1.model;

public class CheckInAppointmentResult {
    /*
    {"Code" : 0,
    "Description" : ""
    }
     */

    private Integer Code;
    private String Description;

    public Integer getCode() {
        return Code;
    }

    public void setCode(Integer code) {
        Code = code;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

}
