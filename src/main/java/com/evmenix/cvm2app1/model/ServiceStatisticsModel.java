package com.evmenix.cvm2app1.model;

/**
 * Pairs the code and description of the service statistics request with the ServiceStatisticsOut
 * figures. Both start null and are set independently, so a result may exist without figures.
 */
public class ServiceStatisticsModel {
    private GetServiceStatisticsResult GetServiceStatisticsResult;
    private ServiceStatisticsOut ServiceStatisticsOut;

    public GetServiceStatisticsResult getGetServiceStatisticsResult() {
        return GetServiceStatisticsResult;
    }

    /**
     * The getter name drops the usual Get prefix that getGetServiceStatisticsResult keeps, because
     * the field is named ServiceStatisticsOut.
     */
    public ServiceStatisticsOut getServiceStatisticsOut() {
        return ServiceStatisticsOut;
    }

    public void setGetServiceStatisticsResult(GetServiceStatisticsResult GetServiceStatisticsResult) {
        this.GetServiceStatisticsResult = GetServiceStatisticsResult;
    }

    public void setServiceStatisticsOut(ServiceStatisticsOut ServiceStatisticsOut) {
        this.ServiceStatisticsOut = ServiceStatisticsOut;
    }
}
