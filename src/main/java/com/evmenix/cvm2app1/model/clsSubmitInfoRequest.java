/*
 * Groups everything one feedback submission carries: the list of clsSubmitAnswerInfo entries, plus
 * branch, customer, visit, mobile number and language prefix. The identifiers are all kept as
 * Strings exactly as set.
 */
package com.evmenix.cvm2app1.model;

import java.util.List;

public class clsSubmitInfoRequest {
    /**
     * Has no access modifier, so unlike the other fields it is package-private: any class in this
     * package can read or replace it without the accessors. The setter keeps the caller's list
     * itself rather than a copy.
     */
    List<clsSubmitAnswerInfo> SubmitAnswerInfo;
    private String BranchID;
    private String CustomerID;
    private String VisitID;
    private String CustomerMobileNumber;
    private String LanguagePrefix;

    public String getBranchID() {
        return BranchID;
    }

    public void setBranchID(String branchID) {
        BranchID = branchID;
    }

    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String customerID) {
        CustomerID = customerID;
    }

    public String getVisitID() {
        return VisitID;
    }

    public void setVisitID(String visitID) {
        VisitID = visitID;
    }

    public String getCustomerMobileNumber() {
        return CustomerMobileNumber;
    }

    public void setCustomerMobileNumber(String customerMobileNumber) {
        CustomerMobileNumber = customerMobileNumber;
    }

    public String getLanguagePrefix() {
        return LanguagePrefix;
    }

    public void setLanguagePrefix(String languagePrefix) {
        LanguagePrefix = languagePrefix;
    }

    public List<clsSubmitAnswerInfo> getSubmitAnswerInfo() {
        return SubmitAnswerInfo;
    }

    public void setSubmitAnswerInfo(List<clsSubmitAnswerInfo> submitAnswerInfo) {
        SubmitAnswerInfo = submitAnswerInfo;
    }
}
