/*
 * Holds the app options inside a nested data object: a server URL string, a verification type
 * string and a group services string. The outer data field starts null, so getData() must be
 * checked before its getters are read.
 */
package com.evmenix.cvm2app1.model;

public class OptionForMobileAppModel {
    private DataEntity data;


    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * Declared static, so it can be created and filled without an enclosing
     * OptionForMobileAppModel. It must then be attached with setData.
     */
    public static class DataEntity {

        /**
         * All three options are raw strings. Nothing here parses the URL or limits the type or
         * group values.
         */
        private String CvmServerUrl;
        private String VerificationType;
        private String GroupServices;

        public String getCvmServerUrl() {
            return CvmServerUrl;
        }

        public void setCvmServerUrl(String CvmServerUrl) {
            this.CvmServerUrl = CvmServerUrl;
        }

        public String getVerificationType() {
            return VerificationType;
        }

        public void setVerificationType(String VerificationType) {
            this.VerificationType = VerificationType;
        }

        public String getGroupServices() {
            return GroupServices;
        }

        public void setGroupServices(String GroupServices) {
            this.GroupServices = GroupServices;
        }
    }
}
