/*
 * Plain mutable holder for one stored user's id, name, phone number, country code and language;
 * each field has a getter and a setter that store and return it with no check or conversion.
 */
package com.evmenix.cvm2app1.model;

/**
 * One row of the stored user (user_detail); the name is kept in user_date.
 */
public class UserModel {
    /**
     * Starts at 0, and the String fields at null, until the setters are called.
     */
    private long userId;
    private String userName;
    private String phoneNumber;
    private String countryCode;
    private String language;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
