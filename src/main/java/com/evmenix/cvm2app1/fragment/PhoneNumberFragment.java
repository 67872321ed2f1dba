/*
 * Registers a phone number with the server, using a country picked from a spinner, then either
 * logs the user in or moves on to a captcha check. onCreateView binds the views and reads the
 * arguments, which fill source, userName, languageIndex and mode. The Next button runs
 * submitPhoneNumber, which fills countryCode and formattedPhone and then sends at once or first
 * asks for confirmation. sendRegistration posts JSON through the navigation service. Its callback
 * reads those shared fields and, by verification type, either stores the user and opens
 * HomeActivity or adds VerifyPhoneNumberFragment with the returned captcha.
 */
package com.evmenix.cvm2app1.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.model.UserModel;
import com.evmenix.cvm2app1.model.UserRegistrationResponseModel;
import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.view.HomeActivity;
import com.evmenix.cvm2app1.view.NavigationDrawerActivity;

import et.ethiotelecom.mobilebooking.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class PhoneNumberFragment extends Fragment implements OnClickListener {
    private View rootView;
    private EditText phoneField;
    private Button nextButton;
    /**
     * Kept from onAttach and used for dialogs and view lookups, including inside network callbacks
     * that may run after getActivity() has changed.
     */
    private Activity activity;
    private String userName;
    private int languageIndex;
    private Spinner countrySpinner;
    private String formattedPhone;
    private String source;
    private String countryCode;
    private String mode;

    /**
     * The locale is applied before inflating so the layout's strings use the saved language code,
     * with "en" as the default when none is stored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.setLocale(getActivity(), CVMMobilityApplication.getInstance().getPreferences().getString(getActivity().getString(R.string.languageCode), "en"));
        rootView = inflater.inflate(R.layout.activity_phonenumber, container, false);
        bindViews();
        initFromArguments();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * The spinner starts at the country index saved after an earlier successful request, or at 0
     * when none has been saved.
     */
    private void bindViews() {
        nextButton = (Button) rootView.findViewById(R.id.activity_phone_number_btn_next);
        phoneField = (EditText) rootView.findViewById(R.id.activity_phone_number_edt_mobile);
        countrySpinner = (Spinner) rootView.findViewById(R.id.activity_phone_number_spn_country);
        countrySpinner.setSelection(CVMMobilityApplication.getInstance().getPreferences().getInt(getString(R.string.pref_country_selected_index), 0));
        nextButton.setOnClickListener(this);
    }

    /**
     * Adds the verification screen on top of this one and hides this one instead of replacing it.
     * Pressing back pops the entry and shows this fragment again, which makes onHiddenChanged run
     * initFromArguments. The arguments pass on everything the next step needs: source, name,
     * language, raw phone, stripped country code and the captcha from the response.
     */
    private void openCaptchaFragment(UserRegistrationResponseModel userRegistrationResponseModel) {
        VerifyPhoneNumberFragment verifyPhoneNumberFragment = new VerifyPhoneNumberFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putString("From", source);
        args.putString(getString(R.string.Bundle_Name), userName);
        args.putInt(getString(R.string.Bundle_Language), languageIndex);
        args.putString(getString(R.string.Bundle_Phone), phoneField.getText().toString());
        args.putString(getString(R.string.Bundle_Country_Code), countryCode);
        args.putString(getString(R.string.Bundle_Captcha), userRegistrationResponseModel.getCaptcha());
        CVMMobilityApplication.getInstance().setIntPreference(getString(R.string.pref_country_selected_index), countrySpinner.getSelectedItemPosition());
        verifyPhoneNumberFragment.setArguments(args);
        fragmentTransaction.add(R.id.activity_base_frame_container, verifyPhoneNumberFragment, VerifyPhoneNumberFragment.class.getSimpleName());
        fragmentTransaction.addToBackStack(verifyPhoneNumberFragment.getClass().getSimpleName());
        fragmentTransaction.hide(this);
        fragmentTransaction.commit();
    }

    /**
     * Stores the new user row and keeps its id under USER_ID. The formatted phone with its country
     * token and the bare phone are saved separately. The host activity is finished so that back
     * from HomeActivity does not return to this screen.
     */
    private void finishLogin(String country_code) {
        long id = CVMMobilityApplication.getInstance().getDatabase().insertUser(userName, phoneField.getText().toString(), country_code, languageIndex);
        CVMMobilityApplication.getInstance().setLongPreference(getString(R.string.USER_ID), id);
        CVMMobilityApplication.getInstance().setStringPreference(getString(R.string.Bundle_Phone), formattedPhone);
        CVMMobilityApplication.getInstance().setStringPreference(getString(R.string.phone_without_country_code), phoneField.getText().toString());
        startActivity(new Intent(getActivity(), HomeActivity.class));
        getActivity().finish();

    }

    /**
     * Returns without showing anything if the fragment is detached. Otherwise the progress dialog
     * is shown before the request, and each callback path dismisses it.
     */
    private void sendRegistration(String userName, String country_code, String phone_number, String language, String mode, String deviceID) {
        if (!isAdded()) {
            return;
        }
        final ProgressDialog progressDialog = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait), true);
        // The arguments follow buildRegistrationJson's order: device id comes before mode.
        String jsonString = buildRegistrationJson(userName, country_code, phone_number, language, deviceID, mode, CVMMobilityApplication.getInstance().getVerificationType());
        try {
            // The request is sent only while the host activity is alive and not finishing.
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                // The body is the UTF-8 bytes of the JSON, typed with the MIME header string from
                // resources.
                TypedByteArray typedByteArray = new TypedByteArray(getString(R.string.wsHeader), jsonString.getBytes("utf-8"));
                CVMMobilityApplication.getInstance().getNavigationService().saveUser(typedByteArray, new Callback<UserRegistrationResponseModel>() {
                    @Override
                    public void success(UserRegistrationResponseModel userRegistrationResponseModel, Response response) {
                        onRegistrationResponse(userRegistrationResponseModel, response);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        AppUtils.dismissFragmentProgress(PhoneNumberFragment.this, progressDialog);
                        // The user may have left the screen meanwhile.
                        if (!isAdded()) {
                            return;
                        }
                        String message = getString(R.string.first_server_not_reachable);
                        // Any transport or HTTP failure gets the same "server not reachable"
                        // message; the error details are not shown.
                        AppUtils.showCustomAlert(activity, getString(R.string.app_name), message, getString(R.string.ok), false, true);
                    }

                    public void onRegistrationResponse(UserRegistrationResponseModel userRegistrationResponseModel, Response response) {
                        AppUtils.dismissFragmentProgress(PhoneNumberFragment.this, progressDialog);
                        // The user may have left the screen meanwhile.
                        if (!isAdded()) {
                            return;
                        }
                        // The status match ignores case. Any other status shows the "unable to
                        // send message" alert and stores nothing.
                        if (userRegistrationResponseModel.getStatus().equalsIgnoreCase("success")) {
                            // Saves the chosen country so the spinner preselects it next time.
                            CVMMobilityApplication.getInstance().setIntPreference(getString(R.string.pref_country_selected_index), countrySpinner.getSelectedItemPosition());
                            if (CVMMobilityApplication.getInstance().getVerificationType() == 0) {
                                // A stored USER_ID of -1 or less means no user was saved before,
                                // so the local tables are cleared only when re-registering over an
                                // existing user.
                                long user_id = CVMMobilityApplication.getInstance().getPreferences().getLong(getString(R.string.USER_ID), -1);
                                if (user_id > -1) {
                                    // Reset stored data; finishLogin then adds the new user
                                    CVMMobilityApplication.getInstance().getDatabase().deleteAllUsers();
                                    CVMMobilityApplication.getInstance().getDatabase().deleteAllAppointments();
                                    CVMMobilityApplication.getInstance().getDatabase().deleteAllTickets();
                                    CVMMobilityApplication.getInstance().getDatabase().deleteAllFeedback();
                                }
                                finishLogin(country_code);
                            } else {
                                // Every verification type other than 0 goes through the captcha
                                // screen instead of logging in directly.
                                openCaptchaFragment(userRegistrationResponseModel);
                            }
                        } else {
                            AppUtils.showCustomAlert(activity, getString(R.string.app_name), getString(R.string.unable_to_send_message), getString(R.string.ok), false, true);
                        }
                    }
                });

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * The layout's second button is made visible here. Its label comes from btnTxtCancel, yet it
     * is the button that sends the registration. The first button only closes the dialog so the
     * number can be edited. The message is parsed as HTML, so callers can pass tags such as the
     * coloured font used for the phone number.
     */
    public void showCustomAlert(Activity activity, String title, String message, String btnTxtOk, String btnTxtCancel, boolean cancelable, boolean showTitle) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_alert);
        TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_custom_alert_tv_title);
        TextView tv_message = (TextView) dialog.findViewById(R.id.dialog_custom_alert_tv_message);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_custom_alert_btn_1);
        Button btnCancel = (Button) dialog.findViewById(R.id.dialog_custom_alert_btn_2);
        btnCancel.setVisibility(View.VISIBLE);
        tv_message.setText(Html.fromHtml(message));
        tv_title.setGravity(4);
        btnOk.setText(btnTxtOk);
        btnCancel.setText(btnTxtCancel);
        tv_title.setText(title);
        if (!showTitle) {
            tv_title.setVisibility(View.GONE);
        }
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The language code is looked up by languageIndex from the argument bundle, so
                // that index must stay within languages_code_array.
                String language = getResources().getStringArray(R.array.languages_code_array)[languageIndex];
                Log.e("TAG", "==>" + language);
                String deviceId = CVMMobilityApplication.getInstance().getPreferences().getString(getString(R.string.device_id), "");
                // The request is sent only when the network check passes.
                if (AppUtils.checkNetworkWithSettings(getActivity(), true, false)) {
                    sendRegistration(userName, countryCode, phoneField.getText().toString(), language, mode, deviceId);
                }
            }
        });
        dialog.show();
    }

    /**
     * Runs on create and again each time the fragment is shown after being hidden, so it must
     * reset all host chrome that other screens may have changed. Arguments are read only when
     * present; source must then be non-null for the comparison below.
     */
    private void initFromArguments() {
        activity.findViewById(R.id.activity_base_btn_getdirection).setVisibility(View.GONE);
        activity.findViewById(R.id.activity_base_toggle_listmap).setVisibility(View.GONE);
        if (getArguments() != null) {
            source = getArguments().getString("From");
            userName = getArguments().getString(getString(R.string.Bundle_Name));
            languageIndex = getArguments().getInt(getString(R.string.Bundle_Language));
        }
        // Coming from registration, the mode is "new" and the drawer button is hidden. Any other
        // source uses "exists" and shows the drawer button. In both cases the drawer itself is
        // unlocked.
        if (source.equalsIgnoreCase(getString(R.string.registration))) {
            mode = getString(R.string.mode_new);
            ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(false);
            ((NavigationDrawerActivity) getActivity()).setDrawerButtonVisible(false);
        } else {
            mode = getString(R.string.mode_exists);
            ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(false);
            ((NavigationDrawerActivity) getActivity()).setDrawerButtonVisible(true);
        }
        DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        ((TextView) activity.findViewById(R.id.activity_base_txt_title)).setText(getString(R.string.phone_number));
    }

    /**
     * Reads the second space-separated token of the selected spinner text as the country token.
     * For an item "Name (+251)" the token is "(+251)", formattedPhone becomes "(+251) " plus the
     * trimmed number, and substring(2, 5) cuts countryCode down to "251".
     */
    private void submitPhoneNumber() {
        String[] spinnerArray = countrySpinner.getSelectedItem().toString().split(" ");
        countryCode = spinnerArray[1].trim();
        formattedPhone = spinnerArray[1].trim() + " " + phoneField.getText().toString().trim();
        countryCode = countryCode.substring(2, countryCode.length() - 1);
        if (!TextUtils.isEmpty(phoneField.getText()) && !formattedPhone.equals("")) {
            // The minimum of 8 characters is checked on the trimmed input.
            if (phoneField.getText().toString().trim().length() >= 8) {// Check Min length
                int verificationType = CVMMobilityApplication.getInstance().getVerificationType();
                // Verification type 0 or 2 sends at once. Type 1 first asks the user to confirm
                // the number, and the dialog's second button sends it. Any other value shows
                // "server not reachable", but only when the network check passes.
                switch (verificationType) {
                    case 0://No SMS Verification
                    case 2:
                        String language = getResources().getStringArray(R.array.languages_code_array)[languageIndex];
                        String deviceId = CVMMobilityApplication.getInstance().getPreferences().getString(getString(R.string.device_id), "");
                        if (AppUtils.checkNetworkWithSettings(getActivity(), true, false)) {
                            sendRegistration(userName, countryCode, phoneField.getText().toString(), language, mode, deviceId);
                        }
                        return;
                    case 1://SMS Verification ON
                        String message = getString(R.string.is_this_correct) + "<br><br><font color='" + getResources().getColor(R.color.AlertHighlightedLabelColor) + "'>" + formattedPhone + "</font><br><br>" + getString(R.string.an_sms);
                        showCustomAlert(getActivity(), getString(R.string.app_name), message, getString(R.string.edit), getString(R.string.ok), false, true);
                        return;
                    default:
                        if (AppUtils.checkNetworkWithSettings(getActivity(), true, false)) {
                            message = getString(R.string.first_server_not_reachable);
                            AppUtils.showCustomAlert(getActivity(), getString(R.string.app_name), message, getString(R.string.ok), false, true);
                        }
                        return;
                }
            } else {
                String message = getString(R.string.message_mobile_minimum_length);
                AppUtils.showCustomAlert(getActivity(), getString(R.string.app_name), message, getString(R.string.ok), false, true);

            }

        } else {
            String message = getString(R.string.message_required_fields);
            AppUtils.showCustomAlert(getActivity(), getString(R.string.app_name), message, getString(R.string.ok), false, true);
        }
        // Reached only on a validation error, since every switch branch returns first. Focus goes
        // back to the phone field for correction.
        phoneField.requestFocus();
    }

    /**
     * Only the Next button is registered with this listener, so any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == nextButton.getId()) {
            submitPhoneNumber();
        }
    }

    /**
     * The mode and verificationType parameters do not reach the JSON. DeviceType is always
     * "android" and BypassSmsVerification is always "0".
     */
    private String buildRegistrationJson(String userName, String country_code, String phone_number, String language_id, String device_id, String mode, int verificationType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", userName);
            jsonObject.put("CountryCode", country_code);
            jsonObject.put("Mobilenumber", phone_number);
            jsonObject.put("languageId", language_id.toLowerCase());
            jsonObject.put("DeviceId", device_id);
            jsonObject.put("DeviceType", "android");
            jsonObject.put("BypassSmsVerification", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the soft keyboard, which the phone field may have left open, when this view is
        // torn down.
        AppUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // The fragment becomes visible again.
            initFromArguments();
        }
    }

}
