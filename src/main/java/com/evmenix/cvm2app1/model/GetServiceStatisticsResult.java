/*
 * Keeps the Integer code and String description of the service statistics request. Values are
 * stored as given and are null before any setter runs.
 */
package com.evmenix.cvm2app1.model;

public class GetServiceStatisticsResult {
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
