package com.evmenix.cvm2app1.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.MyService;
import com.evmenix.cvm2app1.model.ResponseModel;
import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.view.NavigationDrawerActivity;

import et.ethiotelecom.mobilebooking.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Settings screen opened from the drawer: the app language and the arrival detection at a branch.
 * The language is stored in the same preferences LoginActivity writes, in the user's row, and on
 * the server. Arrival detection is the autoDetectArrival preference and starts or stops MyService.
 */
public class SettingsFragment extends Fragment implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Kept from onAttach. The code below uses it for views and dialogs after checking that the
     * fragment is still added.
     */
    private Activity activity;
    private Spinner languageSpinner;
    private Switch arrivalSwitch;
    /**
     * Position of the language in use. The spinner reports its first selection on its own, and
     * that call is skipped by comparing with this value.
     */
    private int languageIndex;

    /**
     * Public and empty, because the platform needs this constructor to recreate the fragment.
     */
    public SettingsFragment() {
    }

    /**
     * Same keys as the other /User requests: the stored number and country code for the user id
     * in preferences (-1 when none is stored), the device token, and the language code lowercased
     * as registration sends it.
     */
    private String buildLanguageJson(String languageCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            long userId = CVMMobilityApplication.getInstance().getPreferences().getLong(getString(R.string.USER_ID), -1);
            String mobileNo = CVMMobilityApplication.getInstance().getDatabase().getUserMobileNo(userId);
            String countryCode = CVMMobilityApplication.getInstance().getDatabase().getUserCountryCode(userId);

            jsonObject.put("Mobilenumber", mobileNo);
            jsonObject.put("CountryCode", countryCode);
            jsonObject.put("DeviceId", CVMMobilityApplication.getInstance().getPreferences().getString(getString(R.string.device_id), ""));
            jsonObject.put("DeviceType", "android");
            jsonObject.put("languageId", languageCode.toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Hides the host's direction and list/map controls, leaves the drawer usable and sets the
     * title, which also picks up a newly chosen language.
     */
    private void updateHostActivity() {
        // Runs from several places, including after the fragment may have been hidden or detached,
        // so attachment is checked first.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            activity.findViewById(R.id.activity_base_btn_getdirection).setVisibility(View.GONE);
            activity.findViewById(R.id.activity_base_toggle_listmap).setVisibility(View.GONE);

            DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ((TextView) activity.findViewById(R.id.activity_base_txt_title)).setText(getString(R.string.settings));
        }
    }

    /**
     * Stored values are shown first and listeners attached last, so showing them triggers no
     * change.
     */
    private void initViews(View rootView) {
        updateHostActivity();

        languageSpinner = (Spinner) rootView.findViewById(R.id.fragment_settings_spn_language);
        arrivalSwitch = (Switch) rootView.findViewById(R.id.fragment_settings_sw_arrival);

        // The spinner entries come from languages_array, whose positions line up with
        // languages_code_array, as on the login screen.
        languageIndex = CVMMobilityApplication.getInstance().getPreferences().getInt(getString(R.string.language_index), 0);
        // The spinner still reports this position once it lays out, and onItemSelected ignores it
        // because it equals languageIndex.
        languageSpinner.setSelection(languageIndex);

        // Set before the listener, so showing the stored value does not start or stop anything.
        arrivalSwitch.setChecked(CVMMobilityApplication.getInstance().isAutoDetectArrival());

        languageSpinner.setOnItemSelectedListener(this);
        arrivalSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Applies the language at the given position and saves its code and index, as
     * LoginActivity.selectLanguage does, then stores the index in the user's row and sends the
     * code to the server.
     */
    private void selectLanguage(int selectedPosition) {
        // The position must index languages_code_array, which is in the same order as the
        // spinner's entries; a position past its end throws.
        String languageCode = getResources().getStringArray(R.array.languages_code_array)[selectedPosition];

        // The locale changes before any label below is read again, so getString returns text in
        // the new language.
        AppUtils.setLocale(activity, languageCode);
        CVMMobilityApplication.getInstance().setStringPreference(getString(R.string.languageCode), languageCode);
        CVMMobilityApplication.getInstance().setIntPreference(getString(R.string.language_index), selectedPosition);
        // Updated so that a later report of the same position is ignored.
        languageIndex = selectedPosition;

        long userId = CVMMobilityApplication.getInstance().getPreferences().getLong(getString(R.string.USER_ID), -1);
        // The user's row stores the position, not the code. The user id is -1 when none is stored.
        CVMMobilityApplication.getInstance().getDatabase().updateUserLanguage((int) userId, selectedPosition);

        // The title and this screen's labels are set again in the new language. The drawer
        // labels are set each time the drawer opens.
        updateHostActivity();
        ((TextView) getView().findViewById(R.id.fragment_settings_txt_language_label)).setText(getString(R.string.language));
        arrivalSwitch.setText(getString(R.string.detect_arrival));

        // The server is told only when the network check passes; the local change is kept either
        // way.
        if (AppUtils.checkNetworkWithSettings(activity, true, false)) {
            // When the check fails, nothing here sends the language later.
            sendLanguage(languageCode);
        }
    }

    /**
     * Sends the chosen language to the navigation server.
     */
    private void sendLanguage(String languageCode) {
        // Can be reached while the fragment is going away, in which case nothing is sent.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {

            // Without a navigation service nothing is sent and no message is shown.
            if (CVMMobilityApplication.getInstance().getNavigationService() != null) {
                // Dismissed in both callbacks.
                final ProgressDialog progressDialog = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait), true);

                String body = buildLanguageJson(languageCode);
                try {
                    // The first argument is the MIME type of the body. Every Java platform
                    // supports UTF-8, so the catch below does not run in practice.
                    TypedByteArray byteArray = new TypedByteArray(getString(R.string.wsHeader), body.getBytes("utf-8"));
                    // Retrofit 1 runs these callbacks on the main thread by default, possibly
                    // after the fragment is gone, so the alerts check for that.
                    CVMMobilityApplication.getInstance().getNavigationService().changeLanguage(byteArray, new Callback<ResponseModel>() {
                        @Override
                        public void success(ResponseModel responseModel, Response response) {
                            // Dismissed first, whatever the outcome.
                            AppUtils.dismissFragmentProgress(SettingsFragment.this, progressDialog);

                            // Any status other than "success" shows the generic err_other message.
                            if (responseModel == null || responseModel.getStatus() == null
                                    || !responseModel.getStatus().equalsIgnoreCase("success")) {
                                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                    AppUtils.showCustomAlert(activity, getString(R.string.app_name), getString(R.string.err_other), getString(R.string.ok), false, true);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            AppUtils.dismissFragmentProgress(SettingsFragment.this, progressDialog);

                            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                // Shows the error's own message, not a fixed string.
                                AppUtils.showCustomAlert(activity, getString(R.string.app_name), retrofitError.getMessage(), getString(R.string.ok), false, true);
                            }
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set before onCreateView, so initViews can use it.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, null);
        // getView() is still null at this point, so initViews works on rootView.
        initViews(rootView);

        // A drawer screen: the header button opens the drawer.
        ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(false);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again after another screen changed the header, so the indicator and title are
        // restored.
        if (!hidden) {
            ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(false);
            updateHostActivity();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Also called once for the position set in initViews; only a real change is applied.
        if (position != languageIndex) {
            selectLanguage(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Intentionally kept blank
    }

    /**
     * Stores the choice, read back by CVMMobilityApplication.isAutoDetectArrival, and starts or
     * stops the arrival service to match.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored before the service is started or stopped.
        CVMMobilityApplication.getInstance().setBooleanPreference(getString(R.string.autoDetectArrival), isChecked);

        Intent serviceIntent = new Intent(activity, MyService.class);
        if (isChecked) {
            // Starting a running service sends it another start rather than creating a second
            // instance; stopping a stopped service does nothing.
            activity.startService(serviceIntent);
        } else {
            activity.stopService(serviceIntent);
        }
    }
}
