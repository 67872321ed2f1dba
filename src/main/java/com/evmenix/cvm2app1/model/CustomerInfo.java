/*
 * Holds one customer record: id, mobile number, a name and a list of extra entries. The name is
 * typed Object, so callers must check its runtime type before using it as text. The extra list
 * starts empty rather than null.
 */
package com.evmenix.cvm2app1.model;

import java.util.ArrayList;
import java.util.List;

public class CustomerInfo {
    private List<AdditionalInfo> AdditionalInfo = new ArrayList<>();
    private String CustomerID;
    private String CustomerMobileNo;
    private Object CustomerName;

    public List<AdditionalInfo> getAdditionalInfo() {
        return AdditionalInfo;
    }

    public void setAdditionalInfo(List<AdditionalInfo> AdditionalInfo) {
        this.AdditionalInfo = AdditionalInfo;
    }

    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String CustomerID) {
        this.CustomerID = CustomerID;
    }

    public String getCustomerMobileNo() {
        return CustomerMobileNo;
    }

    public void setCustomerMobileNo(String CustomerMobileNo) {
        this.CustomerMobileNo = CustomerMobileNo;
    }

    public Object getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(Object CustomerName) {
        this.CustomerName = CustomerName;
    }
}
