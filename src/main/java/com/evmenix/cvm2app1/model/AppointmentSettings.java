/*
 * Turns a list of key-value setting entries into typed values. getSettings gathers the entries
 * into a Hashtable and reads five known keys into an AppointmentSettingsX.
 */
package com.evmenix.cvm2app1.model;

import com.evmenix.cvm2app1.model.TicketModel.TicketInfoOutEntity.CustomerInformationEntity;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class AppointmentSettings {
    private List<CustomerInformationEntity> AppointmentSettings = new ArrayList<>();

    public List<CustomerInformationEntity> getAppointmentSettings() {
        return AppointmentSettings;
    }

    public void setAppointmentSettings(List<CustomerInformationEntity> AppointmentSettings) {
        this.AppointmentSettings = AppointmentSettings;
    }

    /**
     * Returns null when the list is null. Otherwise every one of the five keys must be present. A
     * missing numeric key makes Long.parseLong fail with NumberFormatException, and a missing
     * RequireCheckInAppointments throws NullPointerException. Hashtable also rejects a null key or
     * value. With duplicate keys the later entry wins. The flag is compared ignoring case, so
     * "True" gives true.
     */
    public AppointmentSettingsX getSettings(){

        AppointmentSettingsX settingsX = null;

        if(AppointmentSettings != null){
            Dictionary dictionary = new Hashtable();

            for (int i=0;i<AppointmentSettings.size();i++){
                CustomerInformationEntity setting = AppointmentSettings.get(i);
                dictionary.put(setting.getKey(), setting.getValue());
            }

            settingsX = new AppointmentSettingsX();
            settingsX.MinTimeBetweenConsecutiveAppointments = Long.parseLong((String)dictionary.get("MinTimeBetweenConsecutiveAppointments"));
            settingsX.MinTimeBetweenConsecutiveAppointmentsSameService = Long.parseLong((String)dictionary.get("MinTimeBetweenConsecutiveAppointmentsSameService"));
            settingsX.AvailableTimeSpanToCheckInBeforeAppointmentTime = Long.parseLong((String)dictionary.get("AvailableTimeSpanToCheckInBeforeAppointmentTime"));
            settingsX.AvailableTimeSpanToCheckInAfterAppointmentTime = Long.parseLong((String)dictionary.get("AvailableTimeSpanToCheckInAfterAppointmentTime"));
            settingsX.RequireCheckInAppointments = ((String)dictionary.get("RequireCheckInAppointments")).equalsIgnoreCase("true");
        }
        return settingsX;
    }
}
