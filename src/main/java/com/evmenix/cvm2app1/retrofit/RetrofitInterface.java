/*
 * Declares the backend's HTTP endpoints for a Retrofit 1 RestAdapter, which generates the
 * implementation. Each method is asynchronous: it returns void and reports either a parsed model
 * or a failure through its Callback. POST methods send a TypedInput body that the caller has
 * already serialized, so the request shape is fixed where that input is built, not here. GET
 * methods pass query parameters instead. Paths are relative to the adapter's endpoint and grouped
 * by backend service.
 */
package com.evmenix.cvm2app1.retrofit;

import com.evmenix.cvm2app1.model.AdvertisementInfo;
import com.evmenix.cvm2app1.model.AppointmentDaysModel;
import com.evmenix.cvm2app1.model.AppointmentTimeModel;
import com.evmenix.cvm2app1.model.BranchModel;
import com.evmenix.cvm2app1.model.CheckInAppointmentModel;
import com.evmenix.cvm2app1.model.DeleteAppointmentModel;
import com.evmenix.cvm2app1.model.GetAllCustomerAppointmentsModel;
import com.evmenix.cvm2app1.model.GetAppointmentSettingsModel;
import com.evmenix.cvm2app1.model.MobileDeleteAppointmentModel;
import com.evmenix.cvm2app1.model.MobileIssueTicketModel;
import com.evmenix.cvm2app1.model.MobileTakeAppointmentModel;
import com.evmenix.cvm2app1.model.NotificationCountModel;
import com.evmenix.cvm2app1.model.OptionForMobileAppModel;
import com.evmenix.cvm2app1.model.ResponseModel;
import com.evmenix.cvm2app1.model.ServiceStatisticsModel;
import com.evmenix.cvm2app1.model.ServicesModel;
import com.evmenix.cvm2app1.model.TakeAppointmentModel;
import com.evmenix.cvm2app1.model.TicketModel;
import com.evmenix.cvm2app1.model.TicketingServiceModel;
import com.evmenix.cvm2app1.model.UserRegistrationResponseModel;
import com.evmenix.cvm2app1.model.clsVisitFeedbackInfo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedInput;

/**
 * On Android, Retrofit 1 runs callbacks on the main thread by default, so callback code may touch
 * views directly but must not block.
 */
public interface RetrofitInterface {

    //Customer Ticketing*************************************************************************

    @POST("/CustomerTicketingService.svc/JSON/GetNearestBranches")
    void getNearestBranches(@Body TypedInput info, Callback<BranchModel> callback);

    /**
     * Returns grouped services for ticketing. The appointment service's grouped call below returns
     * the same TicketingServiceModel, so both can share parsing of the result.
     */
    @POST("/CustomerTicketingService.svc/JSON/GetAvailableServicesInfoUnderGroups")
    void getTicketingAvailableService(@Body TypedInput info, Callback<TicketingServiceModel> callback);

    /**
     * The branch and service for the ticket travel only inside the body; the answer is parsed into
     * TicketModel.
     */
    @POST("/CustomerTicketingService.svc/JSON/IssueTicket")
    void issueTicket(@Body TypedInput object, Callback<TicketModel> c);

    /**
     * This is the only call on the /SMS path; its result is the generic ResponseModel also used by
     * several calls below.
     */
    @POST("/SMS/OTPVerification")
    void verifyPhoneNumber(
            @Body TypedInput object, Callback<ResponseModel> cb);


    //Customer Appointment ********************************************************************

    @POST("/CustomerAppointmentService.svc/JSON/GetAvailableServicesInfo")
    void getAvailableServicesInfo(@Body TypedInput info, Callback<ServicesModel> callback);

    @POST("/CustomerAppointmentService.svc/JSON/GetAvailableDaysToTakeAppointment")
    void getAvailableDays(@Body TypedInput info, Callback<AppointmentDaysModel> callback);

    /**
     * Has the same operation name as the ticketing call above but runs on the appointment service;
     * only the path differs.
     */
    @POST("/CustomerAppointmentService.svc/JSON/GetAvailableServicesInfoUnderGroups")
    void getAvailableServicesInfoGroupAppointment(@Body TypedInput info, Callback<TicketingServiceModel> callback);

    @POST("/CustomerAppointmentService.svc/JSON/TakeAppointment")
    void takeAppointment(@Body TypedInput object, Callback<TakeAppointmentModel> c);


    @POST("/CustomerAppointmentService.svc/JSON/GetDayAvailableTimesToTakeAppointment")
    void getDayAvailableTimes(@Body TypedInput info, Callback<AppointmentTimeModel> callback);

    @POST("/CustomerAppointmentService.svc/JSON/CheckInAppointment")
    void checkInAppointment(@Body TypedInput object, Callback<CheckInAppointmentModel> c);

    @POST("/CustomerAppointmentService.svc/JSON/GetServiceStatistics")
    void getServiceStatistics(@Body TypedInput info, Callback<ServiceStatisticsModel> callback);

    @POST("/CustomerAppointmentService.svc/JSON/GetAllCustomerAppointments")
    void getAllCustomerAppointments(@Body TypedInput object, Callback<GetAllCustomerAppointmentsModel> c);

    /**
     * Runs on the appointment service directly, while mobileDeleteAppointment below goes through
     * CallService with its own model.
     */
    @POST("/CustomerAppointmentService.svc/JSON/DeleteAppointment")
    void deleteAppointment(@Body TypedInput object, Callback<DeleteAppointmentModel> c);


    // Customer Visit
    @POST("/CustomerVisitService.svc/JSON/GetAppointmentSettings")
    void getAppointmentSettings(@Body TypedInput object, Callback<GetAppointmentSettingsModel> c);


    /**
     * Both advertisement GETs take every parameter from the map: each entry becomes one query
     * pair, so the keys must match the names the service expects.
     */
    @GET("/MarketingService.svc/GetAdvertisementIncludingImage")
    void getAdvertisement(
            @QueryMap Map<String, String> getAdvertisementParam,
            Callback<AdvertisementInfo> callback);

    @GET("/MarketingService.svc/GetAdvertisementWithIdentificationIncludingImage")
    void getAdvertisementWithIdentification(
            @QueryMap Map<String, String> getAdvertisementWithIdentificationParam,
            Callback<AdvertisementInfo> callback);


    //User and Profile
    @POST("/User/SaveUser")
    void saveUser(@Body TypedInput object, Callback<UserRegistrationResponseModel> c);

    /**
     * Like changeLanguage and isValidDevice, it sends its data only in the body and reads back
     * ResponseModel.
     */
    @POST("/User/UpdateDeviceId")
    void updateDeviceId(@Body TypedInput object, Callback<ResponseModel> cb);

    @POST("/User/UpdateLanguage")
    void changeLanguage(@Body TypedInput object, Callback<ResponseModel> cb);

    //Notification, Customer Visit Feedback

    //only mobile number is in query here
    @GET("/CVMService/GetFeedbackList")
    void getFeedbackList(@Query("mobileNumber") String mobileNumber,
                         Callback<NotificationCountModel> cb);

    /**
     * Takes three named query parameters; Retrofit 1 leaves out a query parameter whose value is
     * null.
     */
    @GET("/CustomerFeedbackService.svc/GetVisitFeedbackInfoforCustomer")
    void getVisitFeedbackInfoforCustomer(
            @Query("CustomerID") String UserId,
            @Query("MobileNumber") String MobileNumber,
            @Query("LanguagePrefix") String lang,
            Callback<clsVisitFeedbackInfo> callback);

    /**
     * Callback<Void> ignores the response body, so only success or failure reaches the caller.
     */
    @POST("/CustomerFeedbackService.svc/SubmitFeedbackAnswers")
    void submitFeedBack(@Body TypedInput object, Callback<Void> c);

    @POST("/CVMService/UpdateNotificationStatus")
    void UpdateNotificationStatus(@Body TypedInput object, Callback<ResponseModel> c);

    @POST("/CVMService/ValidDevice")
    void isValidDevice(@Body TypedInput object, Callback<ResponseModel> cb);

    @POST("/CVMService/GetOptionsForMobileApp")
    void getOptionForMobileApp(@Body TypedInput object, Callback<OptionForMobileAppModel> c);

    /**
     * These three methods post to the same CallService path. The body alone tells the server which
     * operation to run, and each method only picks the model the answer is parsed into.
     */
    @POST("/CVMService/CallService")
    void mobileIssueTicket(@Body TypedInput object, Callback<MobileIssueTicketModel> c);

    @POST("/CVMService/CallService")
    void mobileDeleteAppointment(@Body TypedInput object, Callback<MobileDeleteAppointmentModel> c);

    @POST("/CVMService/CallService")
    void mobileTakeAppointment(@Body TypedInput object, Callback<MobileTakeAppointmentModel> c);

}
