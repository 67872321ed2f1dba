package com.evmenix.cvm2app1.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs the code and description of the available-services request with a list of ServicesInfoOut
 * entries, one per service.
 */
public class ServicesModel {
    private GetAvailableServicesInfoResult GetAvailableServicesInfoResult;
    /**
     * Starts as an empty ArrayList, so the getter returns a list rather than null unless
     * setServicesInfoOut(null) is called. The getter hands out the stored list itself, so changes
     * callers make to it change this object.
     */
    private List<ServicesInfoOut> ServicesInfoOut = new ArrayList<>();

    public GetAvailableServicesInfoResult getGetAvailableServicesInfoResult() {
        return GetAvailableServicesInfoResult;
    }

    public List<ServicesInfoOut> getServicesInfoOut() {
        return ServicesInfoOut;
    }

    public void setGetAvailableServicesInfoResult(GetAvailableServicesInfoResult GetAvailableServicesInfoResult) {
        this.GetAvailableServicesInfoResult = GetAvailableServicesInfoResult;
    }

    public void setServicesInfoOut(List<ServicesInfoOut> ServicesInfoOut) {
        this.ServicesInfoOut = ServicesInfoOut;
    }
}
