/*
 * Error code and description pair. Code is a boxed Integer, so it stays null when never set,
 * unlike the primitive int codes in the other result types.
 */
package com.evmenix.cvm2app1.model;

public class clsError {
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
