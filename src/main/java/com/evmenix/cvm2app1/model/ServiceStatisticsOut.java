package com.evmenix.cvm2app1.model;

/**
 * Carries the same three Integer figures as ServiceStatistics: average service time, average
 * walk-in waiting time and the number of waiting walk-in customers. It is used as the figures part
 * of ServiceStatisticsModel, and values are stored unchecked.
 */
public class ServiceStatisticsOut {
    private Integer AverageServiceTime;
    private Integer AverageWaitingTimeForWalkIn;
    /**
     * All three are nullable wrappers. Unboxing them before they are set, for example comparing
     * getNumberOfWaitingCustomersForWalkIn() > 0, throws NullPointerException.
     */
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
