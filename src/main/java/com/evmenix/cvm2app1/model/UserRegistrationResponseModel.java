package com.evmenix.cvm2app1.model;

/**
 * Reply of the registration call; captcha is a Base64 image when the captcha check is in use.
 */
public class UserRegistrationResponseModel {
    private String status;
    private String message;
    private String captcha;

    public String getStatus() {
        return status;
    }

    /**
     * Null unless set, so check it before decoding the Base64 image.
     */
    public String getCaptcha() {
        return captcha;
    }
}
