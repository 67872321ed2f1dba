/*
 * Keeps the result code and description for the available-services request. Both fields start
 * null, and the setters accept any value, null included.
 */
package com.evmenix.cvm2app1.model;

public class GetAvailableServicesInfoResult {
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
