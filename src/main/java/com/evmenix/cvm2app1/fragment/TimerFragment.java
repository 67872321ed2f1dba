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
import com.evmenix.cvm2app1.adapter.TimeListAdapter;
import com.evmenix.cvm2app1.model.AppointmentTimeModel;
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
 * Lets the user pick one of the free times of the day chosen in CalendarFragment, then moves to
 * ConfirmAppointmentFragment. It reads branch and service ids and the day from its arguments,
 * which must be present, since initViews reads them without a null check.
 */
public class TimerFragment extends Fragment implements ConfigCallback {

    /**
     * Null until the first successful load; item clicks use it, and rows only exist once it is
     * set.
     */
    private TimeListAdapter timeAdapter;
    /**
     * Replaced, not cleared, on each load; the adapter is built on this same list, so a row
     * position always indexes it.
     */
    private ArrayList<String> validTimes = new ArrayList<String>();
    private Activity activity;
    private Bundle arguments;
    private ListView listView;
    private String selectedTime = "";
    private int serviceId;

    /**
     * Builds JSON data for the web service. The day is sent in the raw form the server sent in
     * its list of valid days.
     *
     * @param branchId  branch id
     * @param serviceId service id
     * @param day       appointment day
     * @return JSON string
     */
    private String buildRequestJson(int branchId, int serviceId, String day) {
        // JSONObject.put with a null value removes the key, so a missing APPOINTMENT_DAY sends no
        // AppointmentDayIn.
        JSONObject bodyInfo = new JSONObject();
        try {
            bodyInfo.put("BranchIDIn", branchId);
            bodyInfo.put("ServiceIDIn", serviceId);
            bodyInfo.put("AppointmentDayIn", day);
        } catch (JSONException e) {
            // Not expected to run: put only throws for a null name or a non-finite number.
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

        arguments = getArguments();
        // Needs arguments to have been set before the view is created. If the Bundle is null, this
        // throws.
        serviceId = arguments.getInt(getString(R.string.SERVICE_ID));

        //btn_getDirection
        activity.findViewById(R.id.activity_base_btn_getdirection).setVisibility(View.GONE);
        //listmap_toggle
        activity.findViewById(R.id.activity_base_toggle_listmap).setVisibility(View.GONE);
        // lock nav drawer
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // update title
        ((TextView) activity.findViewById(R.id.activity_base_txt_title)).setText(getString(R.string.take_appointment));

        listView = (ListView) rootView.findViewById(R.id.fragment_timer_lv_timer);

        Button nextBtn = (Button) rootView.findViewById(R.id.fragment_timer_btn_next);
        Button cancelBtn = (Button) rootView.findViewById(R.id.fragment_timer_btn_cancel);

        // load advertisements
        AppUtils.loadAdvertisement(activity, serviceId);

        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty string means no time has been picked from the current list. A time is
                // only set through the list click handler.
                if (!selectedTime.equals("")) {
                    ConfirmAppointmentFragment confirmFrag = new ConfirmAppointmentFragment();
                    // Puts the chosen time into this fragment's own arguments Bundle and passes
                    // that same Bundle on, so ConfirmAppointmentFragment gets the branch, service
                    // and day with it.
                    arguments.putString(getString(R.string.APPOINTMENT_TIME), selectedTime);

                    confirmFrag.setArguments(arguments);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The tag is the class name, so the fragment can be found later with
                    // findFragmentByTag.
                    fragmentTransaction.add(R.id.activity_base_frame_container, confirmFrag, ConfirmAppointmentFragment.class.getSimpleName());
                    // Adds the confirmation on top and hides this fragment instead of replacing
                    // it, so Back pops the transaction and shows this fragment again.
                    fragmentTransaction.addToBackStack(TimerFragment.class.getSimpleName());
                    // Hiding calls onHiddenChanged(true) here; popping the back stack calls
                    // onHiddenChanged(false), which restores the title.
                    fragmentTransaction.hide(TimerFragment.this);
                    // commit is applied later on the main thread; it throws if the activity state
                    // has already been saved.
                    fragmentTransaction.commit();
                } else {
                    AppUtils.showCustomAlert(activity, getString(R.string.app_name),
                            getString(R.string.select_time), getString(R.string.ok), false, true);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click can arrive after detach, when getActivity() is null.
                if (getActivity() != null) {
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

                // The row position indexes the list the adapter was built with.
                selectedTime = validTimes.get(position);
                timeAdapter.setSelectedPosition(position);

            }
        });

    }

    /**
     * Loads the free times of the chosen day
     */
    private void loadAvailableTimes() {

        // getString throws when the fragment is not attached, so nothing runs without isAdded.
        if (isAdded()) {

            if (CVMMobilityApplication.getInstance().getApiService() != null) {
                // Shown before the request and dismissed in both success and failure.
                final ProgressDialog progressDialog = AppUtils.showProgressDialog(activity,
                        activity.getString(R.string.please_wait), true);

                // Branch and service ids are ints in the Bundle; a missing key sends 0.
                String body = buildRequestJson(arguments.getInt(getString(R.string.BRANCH_ID)),
                        arguments.getInt(getString(R.string.SERVICE_ID)),
                        arguments.getString(getString(R.string.APPOINTMENT_DAY)));

                TypedByteArray byteArray;

                try {
                    // wsHeader is passed as the body's MIME type; the bytes are the UTF-8 JSON.
                    byteArray = new TypedByteArray(getString(R.string.wsHeader), body.getBytes("utf-8"));

                    // Retrofit 1 runs these callbacks on the Android main thread, so they can
                    // touch views directly.
                    CVMMobilityApplication.getInstance().getApiService().getDayAvailableTimes(byteArray, new Callback<AppointmentTimeModel>() {
                        @Override
                        public void success(AppointmentTimeModel appointmentTimeModel, Response response) {

                            // Dismissed before any other check, so the dialog also closes when the
                            // fragment has already been detached.
                            AppUtils.dismissFragmentProgress(TimerFragment.this, progressDialog);
                            // A result code of 0 means success. Any other code is turned into a
                            // message by AppUtils.errorMessage.
                            if (appointmentTimeModel.getGetDayAvailableTimesToTakeAppointmentResult().getCode().intValue() == 0) {

                                // The reply can come after the user has left; views and getString
                                // need an attached fragment.
                                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {

                                    // A new list drops the earlier pick, so Next cannot send a
                                    // time that is no longer offered.
                                    selectedTime = "";
                                    validTimes = new ArrayList<String>();
                                    validTimes.addAll(appointmentTimeModel.getValidDayAppointmentTimesOut());

                                    timeAdapter = new TimeListAdapter(activity, R.layout.row_calendarview, validTimes);
                                    listView.setAdapter(timeAdapter);
                                }

                            } else {
                                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                    String error = AppUtils
                                            .errorMessage(activity, appointmentTimeModel
                                                    .getGetDayAvailableTimesToTakeAppointmentResult()
                                                    .getCode().intValue());

                                    AppUtils.showCustomAlert(activity,
                                            getString(R.string.app_name), error, getString(R.string.ok),
                                            true, true);
                                }

                            }

                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {

                            AppUtils.dismissFragmentProgress(TimerFragment.this, progressDialog);
                            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                AppUtils.showCustomAlert(activity, getString(R.string.app_name), retrofitError.getMessage(), getString(R.string.ok), true, true);
                            }
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run.
                    e.printStackTrace();
                }

            } else {
                // With no API service, a server connection is started first. This fragment is
                // passed as ConfigCallback, so onConfigReady() retries the load once it is set up.
                if (getActivity() != null) {
                    // getActivity() is null after detach, and the connection needs a context.
                    AppUtils.initServerConnection(getActivity(), this);
                }
            }
        }
    }

    /**
     * Called back after the server connection is set up. It loads again only if the API service
     * now exists, which stops the load and connect steps from calling each other in a loop.
     */
    @Override
    public void onConfigReady() {
        if (CVMMobilityApplication.getInstance().getApiService() != null) {
            loadAvailableTimes();
        }
    }

    @Override
    public void onAttach(Activity myActivity) {
        super.onAttach(myActivity);
        this.activity = myActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // A null parent drops the root's XML layout params; the view is returned unattached.
        View rootView = inflater.inflate(R.layout.fragment_timer, null);
        initViews(rootView);

        // enable back icon
        ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(true);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Popping the confirmation shows this fragment again through this method, not
        // onCreateView, so the list and chosen time are kept.
        super.onHiddenChanged(hidden);
        // enable back icon
        ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(true);

        // when restoring to this fragment
        if (!hidden) {

            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                // update title
                ((TextView) activity.findViewById(R.id.activity_base_txt_title)).setText(getString(R.string.take_appointment));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the times are fetched again after returning to this
        // fragment. With no network the list is left as it is.
        if (AppUtils.checkNetworkWithSettings(activity, true, false)) {
            // A hidden fragment still gets onResume, so returning to the activity while the
            // confirmation is shown also reloads, and a successful reply clears selectedTime.
            loadAvailableTimes();
        }
    }

}
