/*
 * Holds one visit's feedback data: identifiers, the branch name and the list of
 * clsFeedbackQuestion items. The visit time is stored raw and turned into a readable date only
 * when read.
 */
package com.evmenix.cvm2app1.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class clsVisitFeedbackInfo {
    private String VisitID;
    private String VisitTime;
    private String CustomerID;
    private String BranchID;
    private String CustomerMobileNumber;
    private String BranchName;
    private List<clsFeedbackQuestion> Questions;

    public String getBranchID() {
        return BranchID;
    }

    public void setBranchID(String branchID) {
        BranchID = branchID;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String customerID) {
        CustomerID = customerID;
    }

    public String getCustomerMobileNumber() {
        return CustomerMobileNumber;
    }

    public void setCustomerMobileNumber(String customerMobileNumber) {
        CustomerMobileNumber = customerMobileNumber;
    }

    public List<clsFeedbackQuestion> getQuestions() {
        return Questions;
    }

    public void setQuestions(List<clsFeedbackQuestion> questions) {
        Questions = questions;
    }

    public String getVisitID() {
        return VisitID;
    }

    public void setVisitID(String visitID) {
        VisitID = visitID;
    }

    /**
     * Does not return the stored value. It returns a formatted date, or an empty string when the
     * raw value is null, empty or 19 characters or fewer. A 20-character value is the shortest
     * that gets parsed.
     */
    public String getVisitTime() {
        // VisitTime carries epoch milliseconds at characters 6..19
        if (VisitTime != null && !VisitTime.isEmpty() && VisitTime.length() > 19) {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between threads. The output depends on the default locale and default time zone, so
            // the same raw value can print differently on different devices.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            // The slice from 6 up to 19 covers indices 6 to 18, 13 characters, which fits a
            // 13-digit millisecond count. If any of those characters is not a digit (apart from a
            // leading sign), Long.parseLong throws NumberFormatException, which is not caught
            // here.
            String visitTime = VisitTime.substring(6, 19);
            Date date = new Date(Long.parseLong(visitTime));
            return sdf.format(date);
        }
        // An empty string, never null, so callers can display the result without a null check.
        return "";
    }

    public void setVisitTime(String visitTime) {
        // Stores the raw string unchanged, so reading it back through getVisitTime gives the
        // formatted form, not what was set.
        VisitTime = visitTime;
    }
}
