/*
 * Plain holder of the four numeric settings and the check-in flag that
 * AppointmentSettings.getSettings parses.
 */
package com.evmenix.cvm2app1.model;

public class AppointmentSettingsX {
    public long MinTimeBetweenConsecutiveAppointments;
    public long MinTimeBetweenConsecutiveAppointmentsSameService;
    public long AvailableTimeSpanToCheckInBeforeAppointmentTime;
    public long AvailableTimeSpanToCheckInAfterAppointmentTime;
    public boolean RequireCheckInAppointments;

}
