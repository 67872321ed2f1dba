package com.evmenix.cvm2app1.model;

/**
 * Links a Service with its ServiceStatistics and two Boolean flags: whether the service is valid
 * for appointments and whether it is valid for walk-ins. ServicesModel keeps a list of these.
 */
public class ServicesInfoOut {
    private Service Service;
    private ServiceStatistics ServiceStatistics;
    /**
     * Starts as false, but the ValidForWalkIn flag below starts null, so only getValidForWalkIn()
     * can return null on a fresh object. Passing null to setValidForAppointment also makes this
     * flag null.
     */
    private Boolean ValidForAppointment = false;
    private Boolean ValidForWalkIn;

    public Service getService() {
        return Service;
    }

    public ServiceStatistics getServiceStatistics() {
        return ServiceStatistics;
    }

    public Boolean getValidForAppointment() {
        return ValidForAppointment;
    }

    public Boolean getValidForWalkIn() {
        return ValidForWalkIn;
    }

    public void setService(Service Service) {
        this.Service = Service;
    }

    public void setServiceStatistics(ServiceStatistics ServiceStatistics) {
        this.ServiceStatistics = ServiceStatistics;
    }

    public void setValidForAppointment(Boolean ValidForAppointment) {
        this.ValidForAppointment = ValidForAppointment;
    }

    public void setValidForWalkIn(Boolean ValidForWalkIn) {
        this.ValidForWalkIn = ValidForWalkIn;
    }
}
