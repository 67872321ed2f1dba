/*
 * Shows the days on which the chosen service at a branch can be booked, and passes the picked day
 * on to the time step. onCreateView runs initViews, which reads the arguments bundle, sets up the
 * host activity's shared toolbar, and wires the buttons and the list. onResume then fetches the
 * days through the app's API service if the network check passes. The success callback stores the
 * model in appointmentDays and fills the list, and tapping a row copies that model's day at the
 * tapped position into selectedDay. The Next button puts that day into the same arguments bundle
 * and opens a TimerFragment, keeping this fragment hidden on the back stack.
 */
package com.evmenix.cvm2app1.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.adapter.CalendarDateAdapter;
import com.evmenix.cvm2app1.model.AppointmentDaysModel;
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
 * Implements ConfigCallback so this fragment can be handed to AppUtils.initServerConnection and be
 * told through onConfigReady when the API service exists.
 */
public class CalendarFragment extends Fragment implements ConfigCallback {

    private CalendarDateAdapter dayAdapter;
    /**
     * Holds the latest response whose code was 0. Row taps index its day list, which matches the
     * adapter's rows because the adapter gets a copy of that list in the same order.
     */
    private AppointmentDaysModel appointmentDays;
    private Activity activity;
    private Bundle arguments;
    private ListView listView;
    /**
     * The empty string means no day has been chosen yet. The Next button checks for it, and each
     * successful load resets it so a day from an older list cannot be carried forward.
     */
    private String selectedDay = "";
    private TextView emptyView;
    /**
     * Read from the arguments in initViews. Here it is used only to pick the advertisements.
     */
    private int serviceId;

    /**
     * Builds JSON data for the web service
     *
     * @param branchId   branch id
     * @param serviceId  service id
     * @param validDates valid appointment days
     * @return JSON string
     */
    private String buildRequestJson(int branchId, int serviceId, ArrayList<String> validDates) {
        // validDates is null at the only call here, and org.json's put with a null value removes
        // the key, so the body holds just the branch and service ids.
        JSONObject bodyInfo = new JSONObject();
        try {
            bodyInfo.put("BranchIDIn", branchId);
            bodyInfo.put("ServiceIDIn", serviceId);
            bodyInfo.put("ValidAppointmentDaysOut", validDates);
        } catch (JSONException e) {
            // A failed put is only printed, and the partly built object is still returned.
            e.printStackTrace();
        }
        return bodyInfo.toString();
    }

    /**
     * Initialize the Views
     *
     * @param rootView the content view
     */
    private void initViews(final View rootView) {

        // The same Bundle object is kept and later gets APPOINTMENT_DAY added before it is handed
        // to the next fragment, so keys from earlier screens travel on with it.
        arguments = getArguments();
        // Bundle.getInt returns 0 when the key is absent.
        serviceId = arguments.getInt(getString(R.string.SERVICE_ID));

        //btn_getDirection
        activity.findViewById(R.id.activity_base_btn_getdirection).setVisibility(View.GONE);
        //listmap_toggle
        activity.findViewById(R.id.activity_base_toggle_listmap).setVisibility(View.GONE);
        // lock nav drawer
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // update title
        ((TextView) activity.findViewById(R.id.activity_base_txt_title)).setText(getString(R.string.take_appointment));

        // These lookups into the host activity rely on the activity field, which onAttach sets
        // before onCreateView runs.
        listView = (ListView) rootView.findViewById(R.id.fragment_calendar_lv_calendar);
        emptyView = (TextView) rootView.findViewById(R.id.fragment_calendar_tv_emptyView);

        Button nextBtn = (Button) rootView.findViewById(R.id.fragment_calendar_btn_next);
        Button cancelBtn = (Button) rootView.findViewById(R.id.fragment_calendar_btn_cancel);

        // load advertisements
        AppUtils.loadAdvertisement(activity, serviceId);

        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Before any row is tapped, selectedDay is "". Pressing Next then shows the
                // select_day alert instead of navigating.
                if (!selectedDay.equals("")) {
                    TimerFragment timerFrag = new TimerFragment();
                    arguments.putString(getString(R.string.APPOINTMENT_DAY), selectedDay);

                    timerFrag.setArguments(arguments);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The new fragment is added and this one is hidden rather than replaced, so
                    // this view and its selection stay alive. Popping the back stack shows this
                    // fragment again and calls onHiddenChanged(false).
                    fragmentTransaction.add(R.id.activity_base_frame_container, timerFrag, TimerFragment.class.getSimpleName());
                    fragmentTransaction.addToBackStack(CalendarFragment.class.getSimpleName());
                    fragmentTransaction.hide(CalendarFragment.this);
                    fragmentTransaction.commit();
                } else {
                    AppUtils.showCustomAlert(activity, getString(R.string.app_name),
                            getString(R.string.select_day), getString(R.string.ok), false, true);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment is detached, and then getActivity() is
                // null.
                if (getActivity() != null) {
                    // Leaves the booking flow by starting HomeActivity with no transition
                    // animation and finishing the current activity.
                    Intent cancelIntent = new Intent(getActivity(), HomeActivity.class);
                    startActivity(cancelIntent);
                    getActivity().overridePendingTransition(0, 0);
                    getActivity().finish();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                // The position indexes the stored model's list. For example, tapping the third row
                // takes element 2. selectPosition lets the adapter mark that row as selected.
                selectedDay = appointmentDays.getValidAppointmentDaysOut().get(position);
                dayAdapter.selectPosition(position);

            }
        });

    }

    /**
     * Loads available appointment days of the branch
     */
    private void loadAvailableDays() {

        // Also reached asynchronously through onConfigReady, so the fragment may no longer be
        // attached.
        if (isAdded()) {

            if (CVMMobilityApplication.getInstance().getApiService() != null) {
                final ProgressDialog progressDialog = AppUtils.showProgressDialog(activity,
                        activity.getString(R.string.please_wait), true);

                // Null is passed for the dates, so that key is left out of the request.
                String requestJson = buildRequestJson(arguments.getInt(getString(R.string.BRANCH_ID)), arguments.getInt(getString(R.string.SERVICE_ID)), null);

                TypedByteArray byteArray;

                try {
                    // The request body is sent as UTF-8 bytes, with the MIME type taken from the
                    // wsHeader string resource.
                    byteArray = new TypedByteArray(getString(R.string.wsHeader), requestJson.getBytes("utf-8"));

                    CVMMobilityApplication.getInstance().getApiService().getAvailableDays(byteArray, new Callback<AppointmentDaysModel>() {
                        @Override
                        public void success(AppointmentDaysModel appointmentDaysModel, Response response) {

                            // The dialog is dismissed before the result is checked, so it closes
                            // whatever the result code is.
                            AppUtils.dismissFragmentProgress(CalendarFragment.this, progressDialog);
                            // Code 0 means the days were returned. Any other code is turned into a
                            // message by AppUtils.errorMessage and shown in an alert.
                            if (appointmentDaysModel.getGetAvailableDaysToTakeAppointmentResult().getCode().intValue() == 0) {

                                // The response can arrive after the user has left this screen.
                                // Touching views or resources then is skipped.
                                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {

                                    appointmentDays = appointmentDaysModel;

                                    ArrayList<String> validDays = new ArrayList<String>();
                                    // Copies the days into a separate list for the adapter, while
                                    // appointmentDays keeps the model's own list for row lookups.
                                    validDays.addAll(appointmentDaysModel.getValidAppointmentDaysOut());

                                    // Clears the previous adapter and day first, so a reload with
                                    // no days does not leave old days showing and selectable.
                                    listView.setAdapter(null);
                                    selectedDay = "";

                                    if (validDays.size() > 0) {
                                        emptyView.setVisibility(View.GONE);

                                        dayAdapter = new CalendarDateAdapter(activity, R.layout.row_calendarview, validDays);
                                        listView.setAdapter(dayAdapter);

                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                        emptyView.setText(getString(R.string.noDate));
                                        // With the empty view registered, the ListView hides
                                        // itself and shows the noDate text while its adapter is
                                        // null or empty.
                                        listView.setEmptyView(emptyView);
                                    }
                                }

                            } else {
                                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                    String error = AppUtils
                                            .errorMessage(activity, appointmentDaysModel
                                                    .getGetAvailableDaysToTakeAppointmentResult()
                                                    .getCode().intValue());

                                    AppUtils.showCustomAlert(activity,
                                            getString(R.string.app_name), error, getString(R.string.ok),
                                            true, true);
                                }

                            }

                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {

                            AppUtils.dismissFragmentProgress(CalendarFragment.this, progressDialog);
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
                // With no API service, a server connection is started first. This fragment is
                // passed as ConfigCallback, so onConfigReady() retries the load once it is set up.
                if (getActivity() != null) {
                    AppUtils.initServerConnection(getActivity(), this);
                }
            }
        }
    }

    @Override
    public void onConfigReady() {
        // The load is retried only if the service now exists. Otherwise nothing happens, so no new
        // connection attempt is started from here.
        if (CVMMobilityApplication.getInstance().getApiService() != null) {
            loadAvailableDays();
        }
    }

    @Override
    public void onAttach(Activity myActivity) {
        super.onAttach(myActivity);
        // Kept for view lookups and dialogs, including those made inside network callbacks.
        this.activity = myActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the layout's root layout params are not applied against the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_calendar, null);
        initViews(rootView);

        // enable back icon
        ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(true);


        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The back arrow is re-enabled both when this fragment is hidden and when it is shown.
        super.onHiddenChanged(hidden);
        // enable back icon
        ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(true);

        // when restoring to this fragment
        if (!hidden) {

            // onCreateView does not run again when a hidden fragment is shown, so the title set in
            // initViews is set again here.
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                // update title
                ((TextView) activity.findViewById(R.id.activity_base_txt_title)).setText(getString(R.string.take_appointment));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hiding and showing a fragment does not call onResume. Returning from TimerFragment
        // through the back stack therefore keeps the current list, while a real resume reloads it.
        if (AppUtils.checkNetworkWithSettings(activity, true, false)) {
            loadAvailableDays();
        } else {
            // With no network, no request is sent, and the empty view shows whatever text it
            // already holds.
            emptyView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);
        }

    }


}
