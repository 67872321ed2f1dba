/*
 * Shows one booked appointment read from the fragment arguments and lets the user add it to the
 * device calendar, delete it, or reschedule it. Rescheduling runs as a chain: loadAvailableDays
 * opens a day list, and the chosen day drives loadAvailableTimes and a time list. The confirm
 * dialog then deletes the current booking, and the delete callback, seeing rescheduling set, books
 * selectedDay and selectedTime through takeAppointment. A successful booking overwrites the
 * appointment fields and the argument bundle, then updateDetailsView redraws. When a needed
 * service object is absent, the step is recorded in pendingFunction and replayed from
 * onConfigReady once the connection is set up.
 */
package com.evmenix.cvm2app1.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.content.ContextCompat;

import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.adapter.CalendarDateAdapter;
import com.evmenix.cvm2app1.adapter.TimeListAdapter;
import com.evmenix.cvm2app1.model.AppointmentDaysModel;
import com.evmenix.cvm2app1.model.AppointmentTimeModel;
import com.evmenix.cvm2app1.model.MobileDeleteAppointmentModel;
import com.evmenix.cvm2app1.model.MobileTakeAppointmentModel;
import com.evmenix.cvm2app1.model.TakeAppointmentModel;
import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.util.ConfigCallback;
import com.evmenix.cvm2app1.view.HomeActivity;
import com.evmenix.cvm2app1.view.NavigationDrawerActivity;

import et.ethiotelecom.mobilebooking.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Implements ConfigCallback so that AppUtils.initServerConnection can report back through
 * onConfigReady, which replays whichever request was waiting.
 */
public class AppointmentDetailsFragment extends Fragment implements ConfigCallback {

    /**
     * One value per request that can wait on a server connection; onConfigReady maps each value
     * back to the method that starts that request.
     */
    private enum ServiceFunction {
        funcDeleteAppointment,
        funcGetAvailableDays,
        funcGetAvailableTimes,
        funcTakeAppointment
    }

    /**
     * Set just before initServerConnection is called and read only in onConfigReady; it keeps its
     * last value after the replay.
     */
    ServiceFunction pendingFunction;

    /**
     * Host activity captured in onAttach; used for views, dialogs, strings, the toolbar and the
     * content resolver.
     */
    private Activity activity;
    private TextView branchText = null;
    private TextView serviceText = null;
    private TextView numberText = null;
    private TextView dateText = null;
    private TextView timeText = null;

    /**
     * When hideButton is false, footerLayout is shown and footerLayout2 hidden; when it is true,
     * only footerLayout is hidden and footerLayout2 keeps its layout visibility.
     */
    private LinearLayout footerLayout = null;
    private LinearLayout footerLayout2 = null;

    /**
     * The same Bundle returned by getArguments; onTakeAppointmentResult writes new ticket values
     * into it so a later loadArguments reads the rescheduled booking.
     */
    private Bundle arguments;
    private int branchId;
    private int serviceId;
    private String branchName;
    private String serviceName;

    private Button addToCalendarButton;

    /**
     * The booking currently shown. addToCalendar parses appointmentTime with an HH:mm pattern, and
     * both date conversions read appointmentDay with the dd/MM/yyyy pattern.
     */
    private String appointmentNumber;
    private String appointmentDay;
    private String appointmentTime;

    /**
     * Choices from the day and time dialogs; loadAvailableDays resets both to an empty string so
     * each Next button demands a fresh pick.
     */
    private String selectedDay;
    private String selectedTime;
    /**
     * When true the action footer is hidden and the drawer button shown; set to false and written
     * back into the arguments after a new booking.
     */
    private boolean hideButton;

    /**
     * Last alert shown by the delete request, kept so the next alert can dismiss it first.
     */
    private Dialog alertDialog;
    /**
     * Filled by loadUserInfo just before a booking request and sent in that request.
     */
    private String languageCode;
    private String mobileNo;
    private String userName;

    /**
     * Set true by the reschedule button and false by the delete button; decides whether a
     * successful delete books a new slot or leaves the screen, and what the Done button does.
     */
    boolean rescheduling = false;


    /**
     * Body for the available-days request. If a put throws JSONException, the trace is printed and
     * the object built so far is still returned, as in the other builders.
     */
    private String buildBranchServiceJson(int branchId, int serviceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BranchIDIn", branchId);
            jsonObject.put("ServiceIDIn", serviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same as the branch and service body, plus the day picked in the day dialog.
     */
    private String buildDayJson(int branchId, int serviceId, String date) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BranchIDIn", branchId);
            jsonObject.put("ServiceIDIn", serviceId);
            jsonObject.put("AppointmentDayIn", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Identifies the booking to delete by branch, service, day and time, plus the user's number.
     * The number is the country code joined directly to the mobile number, so code "12" and number
     * "345" send "12345".
     */
    private JSONObject buildDeleteRequestJson(int branchId, int serviceId, String appointmentDay, String appointmentTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A missing preference gives -1, which is passed unchanged to both database lookups.
            long id = CVMMobilityApplication.getInstance().getPreferences().getLong(getString(R.string.USER_ID), -1);
            String mobileNo = CVMMobilityApplication.getInstance().getDatabase().getUserMobileNo(id);
            String countryCode = CVMMobilityApplication.getInstance().getDatabase().getUserCountryCode(id);
            jsonObject.put("BranchIDIn", branchId);
            jsonObject.put("CustomerIDIn", "");
            jsonObject.put("CustomerMobileNoIn", countryCode+mobileNo);
            jsonObject.put("ServiceIDIn", serviceId);
            jsonObject.put("AppointmentDayIn", appointmentDay);
            jsonObject.put("AppointmentTimeIn", appointmentTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Booking request with the customer details nested in a separate object under CustomerInfoIn.
     */
    private JSONObject buildTakeRequestJson(int branchId, int serviceId, String appointmentDay, String appointmentTime, String mobileNo, String customerName, String languageCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BranchIDIn", branchId);
            jsonObject.put("ServiceIDIn", serviceId);
            jsonObject.put("AppointmentDayIn", appointmentDay);
            jsonObject.put("AppointmentTimeIn", appointmentTime);
            jsonObject.put("LanguageIn", languageCode);

            JSONObject infoObj = new JSONObject();
            // In org.json, put with a null value removes the key, so AdditionalInfo is absent from
            // the serialized object.
            infoObj.put("AdditionalInfo", null);
            infoObj.put("CustomerID", "");
            infoObj.put("CustomerMobileNo", mobileNo);
            infoObj.put("CustomerName", customerName);
            jsonObject.put("CustomerInfoIn", infoObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Wires the buttons and adjusts the host activity's shared toolbar and drawer; it must run
     * before loadArguments, which writes into the text views found here.
     */
    private void initViews(View view) {
        // Kept in a field because onTakeAppointmentResult and addToCalendar read or write it
        // later.
        arguments = getArguments();

        activity.findViewById(R.id.activity_base_btn_getdirection).setVisibility(View.GONE);
        activity.findViewById(R.id.activity_base_toggle_listmap).setVisibility(View.GONE);

        // The drawer stays locked closed while this screen is up; onResume applies the same lock
        // again.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ((TextView) activity.findViewById(R.id.activity_base_txt_title)).setText(getString(R.string.appointment_details));

        branchText = (TextView) view.findViewById(R.id.fragment_appointmentdetails_txt_branch);
        numberText = (TextView) view.findViewById(R.id.fragment_appointmentdetails_txt_number);
        serviceText = (TextView) view.findViewById(R.id.fragment_appointmentdetails_txt_service);
        dateText = (TextView) view.findViewById(R.id.fragment_appointmentdetails_txt_date);
        timeText = (TextView) view.findViewById(R.id.fragment_appointmentdetails_txt_time);

        footerLayout = (LinearLayout) view.findViewById(R.id.fragment_appointmentdetails_ll_footer);
        footerLayout2 = (LinearLayout) view.findViewById(R.id.fragment_appointmentdetails_ll_footer2);

        Button doneButton = (Button) view.findViewById(R.id.fragment_appointmentdetails_btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While rescheduling is true, Done just goes back; otherwise it starts
                // HomeActivity with no transition animation and finishes the current activity.
                if (rescheduling) {
                    activity.onBackPressed();
                } else {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(0, 0);
                    getActivity().finish();
                }

            }
        });

        addToCalendarButton = (Button) view.findViewById(R.id.fragment_appointmentdetails_btn_addtocalendar);
        addToCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToCalendar();
            }
        });

        Button rescheduleButton = (Button) view.findViewById(R.id.fragment_appointmentdetails_btn_reschedule);
        rescheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag must be set before the flow starts, because the delete callback reads
                // it to decide whether to book the new slot.
                rescheduling = true;
                loadAvailableDays();
            }
        });

        Button deleteButton = (Button) view.findViewById(R.id.fragment_appointmentdetails_btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag makes the delete callback go back after success instead of
                // booking a new slot.
                rescheduling = false;
                deleteAppointment();
            }
        });

        AppUtils.refreshAdvertisement(activity);
    }

    /**
     * Code 0 means the slot was booked. The ticket number, day and time replace the shown values
     * and are stored in the arguments, hideButton turns false, and the view is redrawn. Any other
     * code becomes a message from AppUtils.errorMessage.
     */
    private void onTakeAppointmentResult(TakeAppointmentModel result) {
        Integer code = result.getTakeAppointmentResult().getCode();
        if (code == 0) {
            // Checked on both branches so that getString and the views are not touched once the
            // fragment is detached.
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }

            appointmentNumber = result.getAppointmentTicketInfoOut().getTicketNumber();
            // Written back so the argument bundle always matches what is on screen.
            arguments.putString(getString(R.string.APPO_NO), appointmentNumber);

            appointmentDay = result.getAppointmentTicketInfoOut().getAppointmentDay();
            arguments.putString(getString(R.string.DATE), appointmentDay);

            appointmentTime = result.getAppointmentTicketInfoOut().getAppointmentTime();
            arguments.putString(getString(R.string.TIME), appointmentTime);

            // After a new booking the action footer is shown again.
            hideButton = false;
            arguments.putBoolean(getString(R.string.HIDE_BUTTON), hideButton);

            updateDetailsView();
        } else {
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }

            String message = AppUtils.errorMessage(activity, code);

            // For codes -45 and -46 the message holds a format placeholder, filled with the
            // matching minimum-gap value from the appointment settings.
            if (code == -45) {
                message = String.format(message, CVMMobilityApplication.getInstance().appointmentSettings.MinTimeBetweenConsecutiveAppointmentsSameService);
            } else if (code == -46) {
                message = String.format(message, CVMMobilityApplication.getInstance().appointmentSettings.MinTimeBetweenConsecutiveAppointments);
            }

            AppUtils.showCustomAlert(activity, getString(R.string.app_name), message, getString(R.string.ok), false, true);
        }
    }

    /**
     * Lists the days returned by the server. Next requires a picked day and then requests that
     * day's times.
     */
    private void showCalendarDialog(ArrayList<String> dates) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_calendar, null);

        ListView listView = (ListView) dialogView.findViewById(R.id.fragment_calendar_lv_calendar);
        Button nextButton = (Button) dialogView.findViewById(R.id.fragment_calendar_btn_next);
        Button cancelButton = (Button) dialogView.findViewById(R.id.fragment_calendar_btn_cancel);

        dialogBuilder.setView(dialogView);
        // The adapter gets its own copy, while the click listener reads positions from the
        // original list; both hold the same items in the same order.
        ArrayList<String> newDates = new ArrayList<>();
        newDates.addAll(dates);
        final CalendarDateAdapter adapter = new CalendarDateAdapter(activity, R.layout.row_calendarview, newDates);
        listView.setAdapter(adapter);
        final Dialog dialog = dialogBuilder.create();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedDay was reset to an empty string in loadAvailableDays, so this check
                // fails until a row is tapped.
                if (selectedDay != null && !selectedDay.equals("")) {
                    dialog.dismiss();
                    loadAvailableTimes();
                } else {
                    AppUtils.showCustomAlert(activity, getString(R.string.app_name), getString(R.string.select_day), getString(R.string.ok), false, true);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Records the pick and highlights the row; the choice is only acted on when Next
                // is tapped.
                selectedDay = dates.get(position);
                adapter.selectPosition(position);
            }
        });

        // The animation style is set on the window before show so that it applies when the dialog
        // opens.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUpDown;
        dialog.show();
    }

    /**
     * Same pattern as the day dialog, but Next with a chosen time opens the confirm dialog instead
     * of making a request.
     */
    private void showTimeDialog(ArrayList<String> times) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_timer, null);

        ListView listView = (ListView) dialogView.findViewById(R.id.fragment_timer_lv_timer);
        Button nextButton = (Button) dialogView.findViewById(R.id.fragment_timer_btn_next);
        Button cancelButton = (Button) dialogView.findViewById(R.id.fragment_timer_btn_cancel);

        dialogBuilder.setView(dialogView);
        ArrayList<String> newTimes = new ArrayList<>();
        newTimes.addAll(times);
        final TimeListAdapter adapter = new TimeListAdapter(activity, R.layout.row_calendarview, newTimes);
        listView.setAdapter(adapter);
        final Dialog dialog = dialogBuilder.create();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedTime is emptied in loadAvailableDays, not in loadAvailableTimes.
                if (selectedTime != null && !selectedTime.equals("")) {
                    dialog.dismiss();
                    showConfirmDialog();
                } else {
                    AppUtils.showCustomAlert(activity, getString(R.string.app_name), getString(R.string.select_time), getString(R.string.ok), false, true);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedTime = times.get(position);
                adapter.setSelectedPosition(position);
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUpDown;
        dialog.show();
    }

    /**
     * All the work is in deleteAppointmentRequest; this is also the entry point that onConfigReady
     * and the confirm dialog call.
     */
    private void deleteAppointment() {
        deleteAppointmentRequest();

    }

    /**
     * Reads the shown appointment from the arguments. Missing branch and service names fall back
     * to "", missing IDs to 0, and a missing number, day or time to null. With no arguments
     * nothing is set and the views keep their layout text.
     */
    private void loadArguments() {
        if (arguments != null) {
            branchName = arguments.getString(getString(R.string.TITLE), "");
            serviceName = arguments.getString(getString(R.string.SERVICE), "");
            branchId = arguments.getInt(getString(R.string.BRANCH_ID));
            serviceId = arguments.getInt(getString(R.string.SERVICE_ID));
            branchText.setText(branchName);
            serviceText.setText(serviceName);

            appointmentNumber = arguments.getString(getString(R.string.APPO_NO));
            appointmentDay = arguments.getString(getString(R.string.DATE));
            appointmentTime = arguments.getString(getString(R.string.TIME));

            hideButton = arguments.getBoolean(getString(R.string.HIDE_BUTTON));

            updateDetailsView();
        }
    }

    /**
     * Request code 1001 matches checkCalendarPermission. Only the first result is checked; a grant
     * retries addToCalendar and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 1001: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    addToCalendar();
                }
                return;
            }
        }
    }

    /**
     * Tests only WRITE_CALENDAR but asks for both read and write. Returns false after asking, so
     * the caller stops and waits for onRequestPermissionsResult.
     */
    private boolean checkCalendarPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 1001);
            return false;
        }

        return true;
    }

    /**
     * Adds a 30-minute event with an alert at its start to the first calendar found. Any
     * exception, such as a day or time that does not parse, is printed and no message is shown.
     */
    private void addToCalendar() {
        try {
            if (checkCalendarPermission()) {
                long calID = getCalendarId();

                // -1 from getCalendarId means the calendars table has no rows, so the user is
                // asked to set up an account.
                if (calID == -1) {
                    AppUtils.showFragmentAlert(this, getString(R.string.configure_gmail_account), getString(android.R.string.ok), "", false, activity, false, "");
                    return;
                }

                // keep the stored day in its dd/MM/yyyy form for display and later requests
                String eventDay = AppUtils.convertDatePattern("dd/MM/yyyy", appointmentDay, "yyyy-MM-dd");
                Log.e("DATE", "appoday+apptime"+eventDay+"+"+appointmentTime);

                // Parsed in the device's default time zone, so the event starts at that wall-clock
                // time on the device.
                Date appointmentStart = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(eventDay+" "+appointmentTime);

                // The fields are copied into new Calendar instances so that the end can be built
                // by adding 30 to the minute field.
                Calendar tempCal = Calendar.getInstance();
                tempCal.setTime(appointmentStart);
                int day = tempCal.get(Calendar.DATE);
                int month =tempCal.get(Calendar.MONTH);
                int year = tempCal.get(Calendar.YEAR);
                int hour = tempCal.get(Calendar.HOUR_OF_DAY);
                int min = tempCal.get(Calendar.MINUTE);
                Log.e("TAG","hour..."+hour);


                Calendar startTime = Calendar.getInstance();
                startTime.set(year, month, day, hour, min, 0);

                long startTimeLong = startTime.getTimeInMillis();

                Calendar endTime = Calendar.getInstance();
                // Calendar is lenient by default, so an overflowing minute rolls over: a 14:45
                // start gives min+30 = 75, stored as 15:15.
                endTime.set(year, month, day, hour, min+30, 0);
                long endTimeLong = endTime.getTimeInMillis();

                ContentResolver cr = activity.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.DTSTART, startTimeLong);
                values.put(CalendarContract.Events.DTEND, endTimeLong);
                // The title is the branch name from the TITLE argument; the description carries
                // the service and the ticket number.
                values.put(CalendarContract.Events.TITLE, arguments.getString(getString(R.string.TITLE), ""));
                values.put(CalendarContract.Events.DESCRIPTION, "Service: " + serviceName + " \nAppointment Number: " + appointmentNumber);
                values.put(CalendarContract.Events.CALENDAR_ID, calID);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                // get the event ID that is the last element in the Uri
                long eventID = Long.parseLong(uri.getLastPathSegment());
                // The same ContentValues object is reused for the reminder, so the event columns
                // are cleared first.
                values.clear();
                values.put(CalendarContract.Reminders.EVENT_ID,eventID);
                values.put(CalendarContract.Reminders.METHOD,CalendarContract.Reminders.METHOD_ALERT);
                // Zero minutes means the alert fires at the event start.
                values.put(CalendarContract.Reminders.MINUTES,0);
                activity.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
                AppUtils.showFragmentAlert(this, getString(R.string.event_added), getString(android.R.string.ok), "", false, activity, false, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the _ID of the first row in the calendars table, or -1 when the table is empty; the
     * cursor is closed on both paths.
     */
    private long getCalendarId() {
        String[] projection = new String[]{CalendarContract.Calendars._ID};
        Cursor cursor = activity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null);
        if (cursor.moveToFirst()) {
            long calId = cursor.getLong(0);
            cursor.close();
            return calId;
        }
        cursor.close();
        return -1;
    }


    /**
     * Runs only while the fragment is attached and uses the navigation service; if that service is
     * absent, the request is queued through pendingFunction. A successful delete either books the
     * new slot or goes back, depending on rescheduling.
     */
    private void deleteAppointmentRequest() {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            final ProgressDialog progressDialog;

            if (CVMMobilityApplication.getInstance().getNavigationService() != null) {
                progressDialog = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait), true);

                JSONObject jsonObject = buildDeleteRequestJson(branchId, serviceId, appointmentDay, appointmentTime);
                // Wraps the JSON in the request body built by AppUtils, with a fixed string
                // argument.
                String requestBody = AppUtils.buildRequestBody(getActivity(), "CRUHWMACQB", jsonObject);
                try {
                    // UTF-8 is supported on every Java platform, so the catch below exists only to
                    // satisfy the checked exception.
                    TypedByteArray typedByteArrayBody = new TypedByteArray(getString(R.string.wsHeader), requestBody.getBytes("utf-8"));
                    CVMMobilityApplication.getInstance().getNavigationService().mobileDeleteAppointment(typedByteArrayBody, new Callback<MobileDeleteAppointmentModel>() {
                        @Override
                        public void success(MobileDeleteAppointmentModel mobileDeleteAppointmentModel, Response response) {
                            handleDeleteResponse(mobileDeleteAppointmentModel, response);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Progress is dismissed before the attached check so the spinner
                            // closes even if the fragment has gone.
                            AppUtils.dismissFragmentProgress(AppointmentDetailsFragment.this, progressDialog);

                            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                                return;
                            }

                            // Only one error alert from this request is kept on screen at a time.
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                            alertDialog = AppUtils.showCustomAlert(activity, getString(R.string.app_name), error.getMessage(), getString(R.string.ok), false, true);
                        }

                        private void handleDeleteResponse(MobileDeleteAppointmentModel mobileDeleteAppointmentModel, Response response) {
                            AppUtils.dismissFragmentProgress(AppointmentDetailsFragment.this, progressDialog);

                            // Both a "success" status, compared case-insensitively, and an inner
                            // result code of 0 are required; anything else shows the generic
                            // error.
                            if (mobileDeleteAppointmentModel.getStatus().toLowerCase().equals("success")
                                    && mobileDeleteAppointmentModel.getResponse().getDeleteAppointmentResult().getCode() == 0) {
                                // The old booking is deleted first; takeAppointment then books
                                // selectedDay and selectedTime.
                                if (rescheduling) {
                                    takeAppointment();
                                } else {
                                    activity.onBackPressed();
                                }
                            } else {
                                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                                    return;
                                }

                                String message = getString(R.string.err_other);
                                if (alertDialog != null && alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                                alertDialog = AppUtils.showCustomAlert(activity, getString(R.string.app_name), message, getString(R.string.ok), false, true);
                            }
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // Records which request to replay; initServerConnection calls back through
                // onConfigReady once the connection is ready.
                pendingFunction = ServiceFunction.funcDeleteAppointment;
                AppUtils.initServerConnection(getActivity(), this);
            }
        }
    }

    /**
     * First step of rescheduling: fetches the bookable days for the current branch and service
     * from the API service and opens the day dialog.
     */
    private void loadAvailableDays() {
        // Cleared before the attached check so that a stale pick never carries into a new round.
        selectedDay = "";
        selectedTime = "";

        if (!isAdded()) {
            return;
        }

        final ProgressDialog progressDialog;

        if (CVMMobilityApplication.getInstance().getApiService() != null) {
            // The progress dialog is shown first, and each callback path dismisses it before doing
            // anything else.
            progressDialog = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait), true);

            String requestBody = buildBranchServiceJson(branchId, serviceId);
            try {
                TypedByteArray typedByteArrayBody = new TypedByteArray(getString(R.string.wsHeader), requestBody.getBytes("utf-8"));
                CVMMobilityApplication.getInstance().getApiService().getAvailableDays(typedByteArrayBody, new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        handleAvailableDays((AppointmentDaysModel) o, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        AppUtils.dismissFragmentProgress(AppointmentDetailsFragment.this, progressDialog);
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }
                        AppUtils.showCustomAlert(activity, getString(R.string.app_name), error.getMessage(), getString(R.string.ok), true, true);
                    }

                    private void handleAvailableDays(AppointmentDaysModel availableDaysModel, Response response) {
                        AppUtils.dismissFragmentProgress(AppointmentDetailsFragment.this, progressDialog);

                        // Result code 0 gives the list of valid days; any other code becomes a
                        // message from AppUtils.errorMessage.
                        if (availableDaysModel.getGetAvailableDaysToTakeAppointmentResult().getCode() == 0) {
                            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                                return;
                            }
                            ArrayList<String> validDays = new ArrayList<>();
                            // Copied into a new list so the dialog gets an ArrayList whatever list
                            // type the model returns.
                            validDays.addAll(availableDaysModel.getValidAppointmentDaysOut());
                            showCalendarDialog(validDays);
                        } else {
                            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                                return;
                            }
                            String message = AppUtils.errorMessage(activity, availableDaysModel.getGetAvailableDaysToTakeAppointmentResult().getCode());
                            AppUtils.showCustomAlert(activity, getString(R.string.app_name), message, getString(R.string.ok), true, true);
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // pendingFunction is set only when an activity exists, but the connection is started
            // either way.
            if (getActivity() != null) {
                pendingFunction = ServiceFunction.funcGetAvailableDays;
            }
            AppUtils.initServerConnection(getActivity(), this);
        }
    }

    /**
     * Second step: fetches the times for selectedDay from the API service and opens the time
     * dialog.
     */
    private void loadAvailableTimes() {
        if (!isAdded()) {
            return;
        }

        final ProgressDialog progressDialog;

        if (CVMMobilityApplication.getInstance().getApiService() != null) {
            progressDialog = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait), true);

            String requestBody = buildDayJson(branchId, serviceId, selectedDay);
            try {
                TypedByteArray typedByteArrayBody = new TypedByteArray(getString(R.string.wsHeader), requestBody.getBytes("utf-8"));
                CVMMobilityApplication.getInstance().getApiService().getDayAvailableTimes(typedByteArrayBody, new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        handleAvailableTimes((AppointmentTimeModel) o, response);

                    }

                    private void handleAvailableTimes(AppointmentTimeModel availableTimeModel, Response response) {
                        AppUtils.dismissFragmentProgress(AppointmentDetailsFragment.this, progressDialog);

                        // Here the attached check comes before the code test, so neither the list
                        // nor an error is shown once the fragment is detached.
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }
                        if (availableTimeModel.getGetDayAvailableTimesToTakeAppointmentResult().getCode() == 0) {
                            ArrayList<String> validTimes = new ArrayList<>();
                            validTimes.addAll(availableTimeModel.getValidDayAppointmentTimesOut());
                            showTimeDialog(validTimes);
                        } else {
                            String message = AppUtils.errorMessage(activity, availableTimeModel.getGetDayAvailableTimesToTakeAppointmentResult().getCode());
                            AppUtils.showCustomAlert(activity, getString(R.string.app_name), message, getString(R.string.ok), true, true);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        AppUtils.dismissFragmentProgress(AppointmentDetailsFragment.this, progressDialog);
                        if (!isAdded()) {
                            return;
                        }
                        AppUtils.showCustomAlert(activity, getString(R.string.app_name), error.getMessage(), getString(R.string.ok), true, true);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            pendingFunction = ServiceFunction.funcGetAvailableTimes;
            AppUtils.initServerConnection(getActivity(), this);
        }
    }

    /**
     * Posted with runOnUiThread so it can be called from request callbacks as well as from
     * onCreateView; on the UI thread it runs at once.
     */
    private void updateDetailsView() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                numberText.setText(appointmentNumber);
                timeText.setText(getString(R.string.at) + " " + AppUtils.formatTimeLocalized(appointmentTime,activity));
                // AppUtils localizes the time and converts the date from dd/MM/yyyy to a
                // month-name form before display.
                dateText.setText(getString(R.string.on) + " " + AppUtils.convertDatePattern("dd/MM/yyyy", appointmentDay, "MMM dd, yyyy"));


                // hideButton true hides the action footer; false shows it and hides the second
                // footer.
                if (hideButton) {
                    footerLayout.setVisibility(View.GONE);
                } else {
                    footerLayout.setVisibility(View.VISIBLE);
                    footerLayout2.setVisibility(View.GONE);
                }


                // Kept inside the runnable so the drawer button follows the hideButton value just
                // applied.
                updateHostActivity();
            }
        });
    }

    /**
     * Books selectedDay and selectedTime using the user data that loadUserInfo loads;
     * takeAppointment runs that first. Uses the navigation service and queues through
     * pendingFunction when it is absent.
     */
    private void takeAppointmentRequest() {
        if (!isAdded()) {
            return;
        }

        final ProgressDialog progressDialog;

        if (CVMMobilityApplication.getInstance().getNavigationService() != null) {
            progressDialog = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait), true);

            // The name stored in the user_date column goes out as CustomerName.
            JSONObject jsonObject = buildTakeRequestJson(branchId, serviceId, selectedDay, selectedTime, mobileNo, userName, languageCode);
            String requestBody = AppUtils.buildRequestBody(getActivity(), "VYCARFQDCX", jsonObject);
            try {
                TypedByteArray typedByteArrayBody = new TypedByteArray(getString(R.string.wsHeader), requestBody.getBytes("utf-8"));
                CVMMobilityApplication.getInstance().getNavigationService().mobileTakeAppointment(typedByteArrayBody, new Callback<MobileTakeAppointmentModel>() {
                    @Override
                    public void success(MobileTakeAppointmentModel mobileTakeAppointmentModel, Response response) {
                        handleTakeResponse(mobileTakeAppointmentModel, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        AppUtils.dismissFragmentProgress(AppointmentDetailsFragment.this, progressDialog);
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }

                        AppUtils.showCustomAlert(activity, getString(R.string.app_name), error.getMessage(), getString(R.string.ok), true, true);
                    }

                    private void handleTakeResponse(MobileTakeAppointmentModel mobileTakeAppointmentModel, Response response) {
                        AppUtils.dismissFragmentProgress(AppointmentDetailsFragment.this, progressDialog);

                        // A "success" status passes the inner result to onTakeAppointmentResult,
                        // which still checks its own code.
                        if (mobileTakeAppointmentModel.getStatus().toLowerCase().equals("success")) {
                            TakeAppointmentModel result = mobileTakeAppointmentModel.getResponse();
                            onTakeAppointmentResult(result);
                        } else {
                            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                                return;
                            }
                            String message = getString(R.string.err_other);
                            AppUtils.showCustomAlert(activity, getString(R.string.app_name), message, getString(R.string.ok), false, true);
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            pendingFunction = ServiceFunction.funcTakeAppointment;
            AppUtils.initServerConnection(getActivity(), this);
        }
    }

    /**
     * If the user table has several rows, the values from the last row win. Without a cursor or
     * rows, userName and mobileNo keep their earlier values.
     */
    private void loadUserInfo() {
        Cursor cursor = CVMMobilityApplication.getInstance().getDatabase().getAllUsers();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int columnIndexName = cursor.getColumnIndex("user_date");
                int columnIndexNo = cursor.getColumnIndex("user_mobile_no");
                int columnIndexCode = cursor.getColumnIndex("user_country_code");

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    userName = cursor.getString(columnIndexName);
                    // The country code and the number are joined with no separator.
                    mobileNo = cursor.getString(columnIndexCode) + cursor.getString(columnIndexNo);
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        // Empty string when no language has been saved.
        languageCode = CVMMobilityApplication.getInstance().getPreferences().getString(activity.getString(R.string.languageCode), "");
    }

    /**
     * loadUserInfo must run first, because the request reads the userName, mobileNo and
     * languageCode fields it fills.
     */
    private void takeAppointment() {
        loadUserInfo();
        takeAppointmentRequest();
    }

    /**
     * Called once initServerConnection finishes. The guard tests the API service for every step,
     * then starts the recorded step again from its entry method.
     */
    @Override
    public void onConfigReady() {
        if (CVMMobilityApplication.getInstance().getApiService() != null) {
            switch (pendingFunction) {
                case funcDeleteAppointment:
                    deleteAppointment();
                    break;
                case funcGetAvailableDays:
                    loadAvailableDays();
                    break;
                case funcGetAvailableTimes:
                    loadAvailableTimes();
                    break;
                case funcTakeAppointment:
                    takeAppointment();
                    break;
            }
        }
    }

    /**
     * Relies on initViews having run, since that is where the button field is set.
     */
    public void hideAddToCalendarButton() {
        addToCalendarButton.setVisibility(View.GONE);
    }

    /**
     * A summary of the new slot that cannot be cancelled by back or outside touch. Confirm starts
     * with deleteAppointment on the current booking; the new booking follows in the delete
     * callback because rescheduling is still true.
     */
    public void showConfirmDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.fragment_confirm_appointment);

        TextView branch = (TextView) dialog.findViewById(R.id.fragment_confirm_appointment_tv_branch);
        branch.setText(branchName);
        TextView service = (TextView) dialog.findViewById(R.id.fragment_confirm_appointment_tv_service);
        service.setText(serviceName);
        TextView date = (TextView) dialog.findViewById(R.id.fragment_confirm_appointment_tv_date);
        date.setText(AppUtils.convertDatePattern("dd/MM/yyyy", selectedDay, "MMM dd, yyyy"));
        TextView time = (TextView) dialog.findViewById(R.id.fragment_confirm_appointment_tv_time);
        time.setText(AppUtils.formatTimeLocalized(selectedTime, activity));

        Button takeAppointmentButton = (Button) dialog.findViewById(R.id.fragment_confirm_appointment_btn_takeappointment);
        takeAppointmentButton.setText(getString(R.string.confirm));
        takeAppointmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAppointment();
                dialog.dismiss();
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.fragment_confirm_appointment_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUpDown;
        dialog.show();
    }

    /**
     * Requires the host to be a NavigationDrawerActivity, since any other host fails the cast. The
     * drawer button is shown exactly when hideButton is true.
     */
    public void updateHostActivity() {
        ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(true);
        ((NavigationDrawerActivity) getActivity()).setDrawerButtonVisible(hideButton);
    }

    /**
     * Stores the activity before onCreateView runs, which initViews depends on.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from a container are applied to the root.
        View root = inflater.inflate(R.layout.fragment_appointmentdetails, null);
        initViews(root);
        // Order matters: initViews finds the text views that loadArguments fills.
        loadArguments();
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the host changes from initViews, which runs only when the view is created, so
        // returning to this fragment restores them.
        activity.findViewById(R.id.activity_base_btn_getdirection).setVisibility(View.GONE);
        activity.findViewById(R.id.activity_base_toggle_listmap).setVisibility(View.GONE);

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ((TextView) activity.findViewById(R.id.activity_base_txt_title)).setText(getString(R.string.appointment_details));

    }

}
