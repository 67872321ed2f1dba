/*
 * Pairs the appointment settings with the result code and description of the request that fetched
 * them. Both start null, and the setters store whatever they get with no checks.
 */
package com.evmenix.cvm2app1.model;

public class GetAppointmentSettingsModel {
    /**
     * Stays null until setAppointmentSettings is called, so callers should check it before they
     * read it.
     */
    private AppointmentSettings AppointmentSettings;
    private GetAppointmentSettingsResult GetAppointmentSettingsResult;

    public AppointmentSettings getAppointmentSettings() {
        return AppointmentSettings;
    }

    public GetAppointmentSettingsResult getGetAppointmentSettingsResult() {
        return GetAppointmentSettingsResult;
    }

    public void setAppointmentSettings(AppointmentSettings AppointmentSettings) {
        this.AppointmentSettings = AppointmentSettings;
    }

    public void setGetAppointmentSettingsResult(GetAppointmentSettingsResult GetAppointmentSettingsResult) {
        this.GetAppointmentSettingsResult = GetAppointmentSettingsResult;
    }
}
