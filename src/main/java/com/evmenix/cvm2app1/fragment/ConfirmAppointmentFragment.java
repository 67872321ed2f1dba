/*
 * Confirms a chosen branch, service, day and time, and books that appointment. initViews fills the
 * labels from the arguments bundle. The take-appointment button runs loadUserProfile, which reads
 * the customer's name, mobile number and language, then sends the request through the navigation
 * service. When the reply status is "success" and its inner code is 0, the returned ticket number,
 * day and time go into the fields and the shared arguments bundle. The appointment is then saved
 * to the local database and AppointmentDetailsFragment is shown. Other outcomes show an alert. If
 * the navigation service is missing, a server connection is started and onConfigReady sends the
 * request again.
 */
package com.evmenix.cvm2app1.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.model.MobileTakeAppointmentModel;
import com.evmenix.cvm2app1.model.TakeAppointmentModel;
import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.util.ConfigCallback;
import com.evmenix.cvm2app1.view.HomeActivity;
import com.evmenix.cvm2app1.view.NavigationDrawerActivity;

import et.ethiotelecom.mobilebooking.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * One onClick serves both buttons by switching on the view id. ConfigCallback lets this fragment
 * resume the booking once the server connection is ready.
 */
public class ConfirmAppointmentFragment extends Fragment implements View.OnClickListener, ConfigCallback {


    /**
     * The Bundle received from the previous screen. It gains the ticket number, date, time and
     * HIDE_BUTTON, and is then passed on to the details fragment.
     */
    private Bundle arguments;
    /**
     * Shown as the branch label, and stored as the branch value when the appointment is inserted
     * into the database.
     */
    private String title;
    private String serviceName;
    /**
     * Starts as the day from the arguments. After a successful booking, the server's day replaces
     * it, and saveAppointment parses it as dd/MM/yyyy.
     */
    private String appointmentDay;
    private String appointmentTime;
    private String ticketNumber;
    private String customerName;
    /**
     * Holds the country code and the number joined with no separator, as built in loadUserProfile.
     */
    private String customerMobile;
    private String languageCode;
    private int serviceId;

    /**
     * Activity holding the view
     */
    private Activity activity;

    /**
     * Builds JSON data for the web service
     *
     * @return JSON object with the appointment and customer information
     */
    private JSONObject buildTakeAppointmentJson(int branchId, int serviceId,
                                                String appointmentDay, String appointmentTime,
                                                ArrayList<String> additionalInfo, String customerMobile,
                                                String customerName, String language, ArrayList<String> ticketInfo,
                                                ArrayList<String> nearestAppointments) {

        // Fields that need an empty input are passed as null. Null values remove their keys, so
        // those keys do not appear in the body.
        JSONObject ParamJSON = new JSONObject();
        try {
            ParamJSON.put("BranchIDIn", branchId);
            ParamJSON.put("ServiceIDIn", serviceId);
            ParamJSON.put("AppointmentDayIn", appointmentDay);
            ParamJSON.put("AppointmentTimeIn", appointmentTime);
            ParamJSON.put("LanguageIn", language);
            ParamJSON.put("AppointmentTicketInfoOut", ticketInfo);
            ParamJSON.put("NearestAppointmentTimesOut", nearestAppointments);

            JSONObject customerInfo = new JSONObject();
            customerInfo.put("AdditionalInfo", additionalInfo);
            // CustomerID is always sent as an empty string. The customer is identified by the name
            // and mobile number.
            customerInfo.put("CustomerID", "");
            customerInfo.put("CustomerMobileNo", customerMobile);
            customerInfo.put("CustomerName", customerName);

            // The customer data goes in as a nested object under CustomerInfoIn.
            ParamJSON.put("CustomerInfoIn", customerInfo);
        } catch (JSONException e) {
            // A failed put is only printed, and the partly built object is returned.
            e.printStackTrace();
        }

        return ParamJSON;
    }

    /**
     * Instantiates the the view
     *
     * @param rootView content view
     */
    private void initViews(final View rootView) {

        arguments = getArguments();

        //btn_getDirection
        activity.findViewById(R.id.activity_base_btn_getdirection).setVisibility(View.GONE);
        //listmap_toggle
        activity.findViewById(R.id.activity_base_toggle_listmap).setVisibility(View.GONE);
        // lock nav drawer
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // update title
        ((TextView) activity.findViewById(R.id.activity_base_txt_title)).setText(getString(R.string.confirm_appointment));

        // get views
        TextView txt_branch = (TextView) rootView.findViewById(R.id.fragment_confirm_appointment_tv_branch);
        TextView txt_service = (TextView) rootView.findViewById(R.id.fragment_confirm_appointment_tv_service);
        TextView txt_date = (TextView) rootView.findViewById(R.id.fragment_confirm_appointment_tv_date);
        TextView txt_time = (TextView) rootView.findViewById(R.id.fragment_confirm_appointment_tv_time);
        Button btn_takeAppointment = (Button) rootView.findViewById(R.id.fragment_confirm_appointment_btn_takeappointment);
        Button btn_cancel = (Button) rootView.findViewById(R.id.fragment_confirm_appointment_btn_cancel);

        // get parameters from the arguments
        if (arguments != null) {
            title = arguments.getString(getString(R.string.TITLE));
            serviceName = arguments.getString(getString(R.string.SERVICE));
            appointmentDay = arguments.getString(getString(R.string.APPOINTMENT_DAY));
            appointmentTime = arguments.getString(getString(R.string.APPOINTMENT_TIME));
            serviceId = arguments.getInt(getString(R.string.SERVICE_ID));

            txt_branch.setText(title);
            txt_service.setText(serviceName);
            //date
            txt_date.setText(AppUtils.formatDateWithDay(appointmentDay, activity));

            // time
            txt_time.setText(AppUtils.formatTimeLocalized(appointmentTime, activity));
        }

        // load advertisements
        AppUtils.loadAdvertisement(activity, serviceId);

        btn_takeAppointment.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    private void handleTakeAppointmentResult(TakeAppointmentModel takeAppointmentModel) {

        // A code of 0 is success. Any other value is turned into a message by
        // AppUtils.errorMessage.
        Integer responseCode = takeAppointmentModel.getTakeAppointmentResult().getCode();
        if (responseCode.intValue() == 0) {
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {

                // The fields and bundle entries must be set before saveAppointment runs, because
                // it reads ticketNumber, appointmentDay and appointmentTime from the fields.
                ticketNumber = takeAppointmentModel.getAppointmentTicketInfoOut().getTicketNumber();
                arguments.putString(getString(R.string.APPO_NO), ticketNumber);
                arguments.putString(getString(R.string.DATE), takeAppointmentModel.getAppointmentTicketInfoOut().getAppointmentDay());
                arguments.putString(getString(R.string.TIME), takeAppointmentModel.getAppointmentTicketInfoOut().getAppointmentTime());
                // The day and time the server confirmed replace the ones chosen on earlier
                // screens, for both the saved record and the details screen.
                appointmentDay = takeAppointmentModel.getAppointmentTicketInfoOut().getAppointmentDay();
                appointmentTime = takeAppointmentModel.getAppointmentTicketInfoOut().getAppointmentTime();

                // save appointment
                saveAppointment();
            }
        } else {
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                String error = AppUtils.errorMessage(activity, responseCode.intValue());

                // For codes -45 and -46, the message template is filled by String.format with a
                // value from appointmentSettings. All other codes show the template unchanged.
                if (responseCode.intValue() == -45) {
                    error = String.format(error, CVMMobilityApplication.getInstance().appointmentSettings.MinTimeBetweenConsecutiveAppointmentsSameService);
                } else if (responseCode.intValue() == -46) {
                    error = String.format(error, CVMMobilityApplication.getInstance().appointmentSettings.MinTimeBetweenConsecutiveAppointments);
                }

                AppUtils.showCustomAlert(activity, getString(R.string.app_name), error, getString(R.string.ok), false, true);
            }

        }
    }

    /**
     * Runs on the take-appointment click. It collects the profile fields used in the request body,
     * then sends the request only if the network check passes.
     */
    private void loadUserProfile() {


        // get user profile from db
        Cursor cursor = CVMMobilityApplication.getInstance().getDatabase().getAllUsers();
        if (cursor != null) {

            if (cursor.getCount() > 0) {

                // get columns
                int columnName = cursor.getColumnIndex("user_date");
                int columnMobile = cursor.getColumnIndex("user_mobile_no");
                int columnCountryCode = cursor.getColumnIndex("user_country_code");

                // Each row overwrites the fields, so with two stored users the second row's name
                // and number are sent. With no rows, the fields keep their earlier values, which
                // are null on first use.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    customerName = cursor.getString(columnName);
                    // The country code and the number are joined directly. For example, "1" and
                    // "5550100" give "15550100".
                    customerMobile = cursor.getString(columnCountryCode) + cursor.getString(columnMobile);
                }
            }

            // The cursor is closed here whether or not it had rows.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        // Falls back to "" when no language code has been stored.
        languageCode = CVMMobilityApplication.getInstance().getPreferences().getString(
                activity.getString(R.string.languageCode), "");


        // Without network the click does nothing more here, and no request is sent.
        if (AppUtils.checkNetworkWithSettings(activity, true, false)) {
            takeAppointment();
        }
    }

    /**
     * Takes appointment by sending the service request for the given day and time
     */
    private void sendAppointmentRequest() {
        // Needs loadUserProfile to have run first, because customerName, customerMobile and
        // languageCode come from there. A call from onConfigReady() uses whatever those fields already
        // hold.
        if (isAdded()) {

            // If the navigation service is missing, the else branch starts a server connection,
            // and onConfigReady later calls back into this method.
            if (CVMMobilityApplication.getInstance().getNavigationService() != null) {

                final ProgressDialog progressDialog = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait), true);

                // The day and time are read from the arguments, not the fields. Before a booking
                // succeeds both hold the values the user chose.
                JSONObject takeAppointmentJson = buildTakeAppointmentJson(arguments.getInt(getString(R.string.BRANCH_ID)),
                        arguments.getInt(getString(R.string.SERVICE_ID)),
                        arguments.getString(getString(R.string.APPOINTMENT_DAY)),
                        arguments.getString(getString(R.string.APPOINTMENT_TIME)), null,
                        customerMobile,
                        customerName,
                        languageCode, null, null);

                // AppUtils.buildRequestBody wraps the JSON with the activity and a fixed
                // identifier string before it is encoded.
                String requestBody = AppUtils.buildRequestBody(getActivity(), "VYCARFQDCX", takeAppointmentJson);

                TypedByteArray byteArray;
                try {
                    byteArray = new TypedByteArray(getString(R.string.wsHeader), requestBody.getBytes("utf-8"));
                    CVMMobilityApplication.getInstance().getNavigationService().mobileTakeAppointment(byteArray, new Callback<MobileTakeAppointmentModel>() {
                        @Override
                        public void success(MobileTakeAppointmentModel mobileTakeAppointmentModel, Response response) {
                            AppUtils.dismissFragmentProgress(ConfirmAppointmentFragment.this, progressDialog);

                            // The outer status is compared in lower case, so "Success" and
                            // "SUCCESS" also count. Only then is the inner result code checked.
                            if (mobileTakeAppointmentModel.getStatus().toLowerCase().equals(
                                    "success")) {

                                TakeAppointmentModel takeAppointmentModel = mobileTakeAppointmentModel.getResponse();
                                handleTakeAppointmentResult(takeAppointmentModel);

                            } else {
                                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                    // Any other outer status gets the generic err_other message,
                                    // without using the inner result.
                                    String error = getString(R.string.err_other);

                                    AppUtils.showCustomAlert(activity, getString(R.string.app_name), error, getString(R.string.ok), false, true);

                                }

                            }

                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            AppUtils.dismissFragmentProgress(ConfirmAppointmentFragment.this, progressDialog);

                            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                // On transport or parse failure, the Retrofit error message is
                                // shown as it is.
                                AppUtils.showCustomAlert(activity, getString(R.string.app_name), retrofitError.getMessage(), getString(R.string.ok), true, true);
                            }
                        }
                    });

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // This fragment is passed as the callback, so a later onConfigReady retries the
                // request.
                AppUtils.initServerConnection(getActivity(), this);
            }
        }
    }

    @Override
    public void onConfigReady() {
        if (CVMMobilityApplication.getInstance().getNavigationService() != null) {
            // Goes straight to the request without re-reading the profile, so the customer fields
            // keep whatever values they already hold.
            takeAppointment();
        }
    }

    private void takeAppointment() {

        // send request to take appointment Method
        sendAppointmentRequest();

    }

    /**
     * Saves taken appointment into database
     */
    private void saveAppointment() {
        // save appointment information to sqlite

        String originalFormat = "dd/MM/yyyy";
        String targetFormat = "yyyy-MM-dd";

        // Reorders the day from day-first with slashes to year-first with dashes. For example,
        // 05/03 of a year Y becomes Y-03-05.
        String date = AppUtils.convertDatePattern(originalFormat, appointmentDay, targetFormat);

        // title and serviceName come from the arguments read in initViews. ticketNumber comes from
        // the server reply.
        CVMMobilityApplication.getInstance().getDatabase().insertAppointment(ticketNumber, title, serviceName, date, appointmentTime);

        // redirect to appointment ticket view
        showTicket();
    }

    /**
     * Shows ticket view
     */
    private void showTicket() {

        AppointmentDetailsFragment appointmentDetails = new AppointmentDetailsFragment();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // HIDE_BUTTON is set to false in the bundle passed to AppointmentDetailsFragment.
        arguments.putBoolean(getString(R.string.HIDE_BUTTON), false);
        appointmentDetails.setArguments(arguments);
        // Adding and hiding, instead of replacing, keeps this fragment alive under the details
        // screen. Back shows it again.
        fragmentTransaction.add(R.id.activity_base_frame_container, appointmentDetails, AppointmentDetailsFragment.class.getSimpleName());
        fragmentTransaction.addToBackStack(ConfirmAppointmentFragment.class.getSimpleName());
        fragmentTransaction.hide(ConfirmAppointmentFragment.this);
        fragmentTransaction.commit();

    }

    @Override
    public void onAttach(Activity myActivity) {
        super.onAttach(myActivity);
        this.activity = myActivity;
    }

    @Override
    public void onClick(View v) {

        // Any other id falls through to the default case and does nothing.
        switch (v.getId()) {

            case R.id.fragment_confirm_appointment_btn_takeappointment:

                // loads user profile
                loadUserProfile();
                break;

            case R.id.fragment_confirm_appointment_btn_cancel:

                // Cancel leaves the booking flow by starting HomeActivity with no animation and
                // finishing the current activity.
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
                getActivity().finish();

                break;

            default:

                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the layout's root layout params are not applied against the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_confirm_appointment, null);
        initViews(rootView);

        // enable back icon
        ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(true);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When this fragment is shown again, only the back arrow is reset. The toolbar title set
        // in initViews is not restored here.
        super.onHiddenChanged(hidden);
        // when restoring to this fragment
        if (!hidden && getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            // enable back icon
            ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(true);
        }
    }

}
