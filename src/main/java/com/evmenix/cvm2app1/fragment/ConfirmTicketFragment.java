/*
 * Shows the chosen branch, service and today's date, and on confirmation issues a ticket through
 * the navigation service, then stores it locally and opens a ticket-details screen. onCreateView
 * binds views from the fragment arguments (branch and service ids and names) and adjusts the host
 * toolbar. onClick sends the request, and the Retrofit callback routes a success through
 * handleTicketResponse to saveTicketAndNavigate and showConfirmation. If the service is not yet
 * available, initServerConnection is started and onConfigReady retries the send. The activity
 * captured in onAttach, the cached arguments bundle and the dialog field are shared across these
 * steps.
 */
package com.evmenix.cvm2app1.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.model.MobileIssueTicketModel;
import com.evmenix.cvm2app1.model.TicketModel;
import com.evmenix.cvm2app1.model.UserModel;
import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.util.ConfigCallback;
import com.evmenix.cvm2app1.view.HomeActivity;

import et.ethiotelecom.mobilebooking.R;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Acts as its own click listener for both buttons and as the ConfigCallback that
 * initServerConnection reports back to.
 */
public class ConfirmTicketFragment extends Fragment implements View.OnClickListener, ConfigCallback {

    private Button getTicketButton;
    private int serviceId;
    private Button cancelButton;
    /**
     * The alert currently shown; every assignment first dismisses the previous one, so at most one
     * alert from this field is visible.
     */
    private Dialog dialog;
    /**
     * Host activity captured in onAttach; used for dialogs, the progress dialog and views outside
     * this fragment's layout.
     */
    private Activity activity;
    private TextView serviceText, dateText, titleText = null, subtitleText = null, hintText = null;
    private TextView branchText;
    /**
     * Cached in bindViews; sendTicketRequest reads the branch and service ids from it again, so it
     * must be non-null by then.
     */
    private Bundle arguments;
    private int branchId;
    /**
     * Set together with ticketNumber from a successful response just before saveTicketAndNavigate,
     * which stores both and passes them to the details screen.
     */
    private int numberOfWaiting;
    private String ticketNumber;
    private String languageCode;
    /**
     * Today's date as "EEE, MMM dd yyyy", built in bindViews and handed to the details screen
     * under DATE.
     */
    private String currentDate;

    /**
     * Builds the issue-ticket JSON from the branch and service ids, fixed empty segment and output
     * fields, and a nested customer object from the stored user. A JSONException is only printed,
     * so the object returned may be partly filled.
     */
    private JSONObject buildTicketRequest(int selectedBranchId, int selectedServiceId, UserModel user) {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("BranchIDIn", selectedBranchId);
            requestObject.put("ServiceIDIn", selectedServiceId);
            requestObject.put("SegmentIdentificationIn", "");

            // user must be non-null and its language must parse to an int within languages_array;
            // otherwise this throws NumberFormatException or ArrayIndexOutOfBoundsException,
            // neither of which the JSONException catch handles.
            String appLanguage = getResources().getStringArray(R.array.languages_array)[Integer.parseInt(user.getLanguage())];
            requestObject.put("LanguageIn", "en");
            requestObject.put("TicketInfoOut", "");

            JSONObject clientObject = new JSONObject();

            clientObject.put("AdditionalInfo", "");
            clientObject.put("CustomerID", "");
            // Plain concatenation with no separator: country code "44" and number "700123" become
            // "44700123".
            clientObject.put("CustomerMobileNo", user.getCountryCode() + user.getPhoneNumber());
            clientObject.put("CustomerName", user.getUserName());
            requestObject.put("CustomerInfoIn", clientObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestObject;
    }

    /**
     * Looks up views, wires both buttons to onClick and fills the labels from the arguments.
     * Without arguments, serviceId and branchId keep their earlier values (0 on first use) and the
     * branch and service labels stay as laid out.
     */
    private void bindViews(View rootView) {
        branchText = (TextView) rootView.findViewById(R.id.fragment_confirm_ticket_tv_branch);
        serviceText = (TextView) rootView.findViewById(R.id.fragment_confirm_ticket_tv_service);
        dateText = (TextView) rootView.findViewById(R.id.fragment_confirm_ticket_tv_date);

        getTicketButton = (Button) rootView.findViewById(R.id.fragment_confirm_ticket_btn_getticket);
        cancelButton = (Button) rootView.findViewById(R.id.fragment_confirm_ticket_btn_cancel);

        getTicketButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        SharedPreferences preferences = CVMMobilityApplication.getInstance().getPreferences();
        languageCode = preferences.getString(getString(R.string.languageCode), "en");

        // Today in dd/MM/yyyy using the default locale; this string feeds both reformatDate and
        // AppUtils.formatDateWithDay.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

        String formattedDate = df.format(new Date());
        // Parsed back and reformatted to the weekday-first form; a parse failure leaves
        // currentDate as an empty string.
        currentDate = reformatDate("dd/MM/yyyy", formattedDate, "EEE, MMM dd yyyy", getActivity());

        arguments = getArguments();

        if (arguments != null) {
            serviceId = arguments.getInt(getString(R.string.SERVICE_ID));
            branchId = arguments.getInt(getString(R.string.BRANCH_ID));

            branchText.setText(arguments.getString(getString(R.string.TITLE)));
            serviceText.setText(arguments.getString(getString(R.string.SERVICE)));
        }

        AppUtils.loadAdvertisement(activity, serviceId);
        dateText.setText(AppUtils.formatDateWithDay(formattedDate, getActivity()));
    }

    /**
     * Result code 0 means the ticket was issued. Any other code is turned into text by
     * AppUtils.ticketErrorMessage and shown in an alert. Both branches act only while the fragment
     * is attached and its activity is not finishing, because the network callback can arrive after
     * the user has left the screen.
     */
    private void handleTicketResponse(TicketModel ticketModel) {
        if (ticketModel.getIssueTicketResult().getCode() == 0) {
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                numberOfWaiting = ticketModel.getTicketInfoOut().getNumberOfWaitingCustomers();
                ticketNumber = ticketModel.getTicketInfoOut().getTicketNumber();
                saveTicketAndNavigate();
            }
        } else {
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                String err_msg = AppUtils.ticketErrorMessage(activity, ticketModel.getIssueTicketResult().getCode());
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                dialog = AppUtils.showCustomAlert(activity, getString(R.string.app_name), err_msg, getString(R.string.ok), false, true);
            }
        }
    }

    /**
     * Hides the base activity's directions and list/map controls, locks the drawer closed and sets
     * the title. Runs on creation and again when this hidden fragment reappears after the details
     * screen is popped off the back stack.
     */
    private void updateToolbar() {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            activity.findViewById(R.id.activity_base_btn_getdirection).setVisibility(View.GONE);
            activity.findViewById(R.id.activity_base_toggle_listmap).setVisibility(View.GONE);
            DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            TextView titleText = (TextView) activity.findViewById(R.id.activity_base_txt_title);
            titleText.setText(getString(R.string.confirm_ticket));
        }
    }

    /**
     * Shows a progress dialog, builds the request for the user stored under USER_ID (default -1),
     * wraps it with AppUtils.buildRequestBody and posts it. Both callbacks dismiss the progress
     * dialog before doing anything else.
     */
    private void sendTicketRequest() {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            // With no service connection, initServerConnection is started and onConfigReady() is
            // expected to be called back through ConfigCallback.
            if (CVMMobilityApplication.getInstance().getNavigationService() != null) {
                final ProgressDialog progressDialog = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait), true);

                // The ids come from the cached arguments bundle, not from the serviceId and
                // branchId fields.
                JSONObject requestObject = buildTicketRequest(arguments.getInt(getString(R.string.BRANCH_ID)), arguments.getInt(getString(R.string.SERVICE_ID)), CVMMobilityApplication.getInstance().getDatabase().getUserModel(CVMMobilityApplication.getInstance().getPreferences().getLong(getString(R.string.USER_ID), -1)));
                String requestBody = AppUtils.buildRequestBody(getActivity(), "ZRQJFJZOXO", requestObject);
                try {
                    // Retrofit's TypedByteArray takes the wsHeader string as the MIME type and the
                    // UTF-8 bytes of the request as the body.
                    TypedByteArray body = new TypedByteArray(getString(R.string.wsHeader), requestBody.getBytes("utf-8"));
                    CVMMobilityApplication.getInstance().getNavigationService().mobileIssueTicket(body, new Callback<MobileIssueTicketModel>() {

                        @Override
                        public void success(MobileIssueTicketModel ticketResponse, Response response) {
                            AppUtils.dismissFragmentProgress(ConfirmTicketFragment.this, progressDialog);
                            // The response's own status field, compared case-insensitively with
                            // "success", decides the branch; the ticket result code inside is
                            // checked separately in handleTicketResponse. Any other status shows
                            // the generic err_other message.
                            if (ticketResponse.getStatus().toLowerCase().equals("success")) {
                                TicketModel ticketModel = ticketResponse.getResponse();
                                handleTicketResponse(ticketModel);
                            } else {
                                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                    String errMessage = getString(R.string.err_other);

                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();

                                    dialog = AppUtils.showCustomAlert(activity, getString(R.string.app_name), errMessage, getString(R.string.ok), false, true);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            AppUtils.dismissFragmentProgress(ConfirmTicketFragment.this, progressDialog);

                            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {

                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();

                                // The Retrofit error message is shown to the user as is.
                                dialog = AppUtils.showCustomAlert(activity, getString(R.string.app_name), retrofitError.getMessage(), getString(R.string.ok), false, true);
                            }
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this catch is not
                    // expected to run.
                    e.printStackTrace();
                }
            } else
                AppUtils.initServerConnection(getActivity(), this);
        }
    }

    /**
     * Entry point from the Get Ticket button; it only delegates to sendTicketRequest.
     */
    private void issueTicket() {
        sendTicketRequest();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id picks the action; the ticket is requested only when the network
        // check returns true.
        if (v.getId() == getTicketButton.getId()) {
            if (AppUtils.checkNetworkWithSettings(getActivity(), true, true))
                issueTicket();
        } else if (v.getId() == cancelButton.getId()) {
            // Cancel opens HomeActivity with no transition animation and finishes this activity so
            // it does not stay in the task.
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before updateToolbar runs, and bindViews relies on the activity
        // field set earlier in onAttach.
        View view = inflater.inflate(R.layout.fragment_confirm_ticket, container, false);
        bindViews(view);
        updateToolbar();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            updateToolbar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Adds the details fragment over the shared container, hides this one and records the step on
     * the back stack so Back returns here. The bundle passed is this fragment's own arguments,
     * extended in place, so the details screen also receives the branch, service and title
     * entries.
     */
    private void showConfirmation() {
        TicketDetailsFragment ticketDetailsFragment = new TicketDetailsFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        Bundle ticketBundle = getArguments();

        ticketBundle.putBoolean(getString(R.string.HIDE_BUTTON), false);
        ticketBundle.putString(getString(R.string.DATE), currentDate);
        Locale locale = new Locale("en");
        // An explicit English locale keeps ENGLISH_DATE in yyyy-MM-dd form regardless of the
        // device's default locale.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd",
                locale);
        String englishDate = isoFormat.format(new Date());
        ticketBundle.putString(getString(R.string.ENGLISH_DATE), englishDate);
        ticketBundle.putInt(getString(R.string.NUMBEROFWAITING), numberOfWaiting);
        ticketBundle.putString(getString(R.string.TICKETNUMBER), ticketNumber);

        ticketDetailsFragment.setArguments(ticketBundle);

        transaction.add(R.id.activity_base_frame_container, ticketDetailsFragment, ConfirmTicketFragment.class.getSimpleName());
        transaction.addToBackStack(ticketDetailsFragment.getClass().getSimpleName());
        transaction.hide(this);

        try {
            // commitAllowingStateLoss lets the transaction go through even after the activity's
            // state has been saved, as can happen when the network callback arrives late; any
            // exception is only printed.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the issued ticket in the local database with the shown branch and service labels and
     * three renderings of today's date, then opens the details screen.
     */
    private void saveTicketAndNavigate() {

        String formattedDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        // HOUR_OF_DAY and MINUTE are read back as ints and concatenated, so the time part is
        // always "23:59"; SECOND is set but not part of the string.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);

        // The ticket stays valid until the end of today
        String validTo = formattedDate + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);


        // US "EEE, MMM dd yyyy", Arabic-locale "MMM dd, yyyy" and English yyyy-MM-dd forms are
        // built side by side, each with an explicit locale, and stored as separate columns.
        String usDate = new SimpleDateFormat("EEE, MMM dd yyyy",
                Locale.US).format(new Date());

        Locale arabic = new Locale("ar");
        SimpleDateFormat arabicFormat = new SimpleDateFormat("MMM dd, yyyy",
                arabic);
        String arabicDate = arabicFormat.format(new Date());

        Locale english = new Locale("en");
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd",
                english);
        String isoDate = isoFormat.format(new Date());

        // Branch and service labels are read from the text views, so they are whatever bindViews
        // placed there from TITLE and SERVICE.
        CVMMobilityApplication.getInstance().getDatabase().insertTicket(ticketNumber, branchText.getText().toString(), serviceText.getText().toString(), isoDate, arabicDate, usDate, String.valueOf(numberOfWaiting), validTo);
        showConfirmation();
    }

    /**
     * Parses dateVal with currentFormat, switches the same formatter to desiredFormat and formats
     * again, both in the default locale. A ParseException is printed and an empty string is
     * returned.
     */
    public String reformatDate(String currentFormat, String dateVal, String desiredFormat, Context context) {
        SimpleDateFormat df = new SimpleDateFormat(currentFormat);
        String formattedDate = "";
        Date date = null;
        try {
            date = df.parse(dateVal);
            df.applyPattern(desiredFormat);
            formattedDate = df.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;

    }

    /**
     * Called back after initServerConnection; resends the ticket request once the API service
     * exists, and does nothing otherwise.
     */
    @Override
    public void onConfigReady() {
        if (CVMMobilityApplication.getInstance().getApiService() != null)
            sendTicketRequest();
    }
}
