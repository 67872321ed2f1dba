package com.evmenix.cvm2app1.model;

/**
 * Holds three Integer statistics for a service: average service time, average walk-in waiting time
 * and the number of waiting walk-in customers. It has the same fields as ServiceStatisticsOut, but
 * the two are separate types with no conversion between them.
 */
public class ServiceStatistics {
    /**
     * Integer wrappers start null. Code such as int t = getAverageServiceTime() throws
     * NullPointerException until a value has been set.
     */
    private Integer AverageServiceTime;
    private Integer AverageWaitingTimeForWalkIn;
    private Integer NumberOfWaitingCustomersForWalkIn;

    public Integer getAverageServiceTime() {
        return AverageServiceTime;
    }

    public Integer getAverageWaitingTimeForWalkIn() {
        return AverageWaitingTimeForWalkIn;
    }

    public Integer getNumberOfWaitingCustomersForWalkIn() {
        return NumberOfWaitingCustomersForWalkIn;
    }

    public void setAverageServiceTime(Integer AverageServiceTime) {
        this.AverageServiceTime = AverageServiceTime;
    }

    public void setAverageWaitingTimeForWalkIn(Integer AverageWaitingTimeForWalkIn) {
        this.AverageWaitingTimeForWalkIn = AverageWaitingTimeForWalkIn;
    }

    public void setNumberOfWaitingCustomersForWalkIn(Integer NumberOfWaitingCustomersForWalkIn) {
        this.NumberOfWaitingCustomersForWalkIn = NumberOfWaitingCustomersForWalkIn;
    }
}
