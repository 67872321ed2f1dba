/*
 * Lets a user confirm a phone number, either during registration or when changing it from the
 * menu, by typing a code and sending it with the full number and device id to a verification
 * service. onCreateView reads the caller's arguments and the application's verification type
 * (flowType). initViews then picks a text-label layout (type 1) or a Base64 captcha image (type
 * 2), and starts a one-shot timer that reveals the resend section. Next runs submitCode and then
 * verifyCode; on success the user is stored locally, its id and number are saved as preferences,
 * and HomeActivity replaces the current activity. Resend either re-registers at once for type 2,
 * which fetches a new captcha, or first asks the user to confirm the number through
 * showAlertDialog.
 */
package com.evmenix.cvm2app1.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.model.ResponseModel;
import com.evmenix.cvm2app1.model.UserModel;
import com.evmenix.cvm2app1.model.UserRegistrationResponseModel;
import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.view.HomeActivity;
import com.evmenix.cvm2app1.view.NavigationDrawerActivity;

import et.ethiotelecom.mobilebooking.R;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Fragment for entering verification code that receives by SMS.
 */
public class VerifyPhoneNumberFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated layout; initViews finds every widget through it, so it must be set before initViews
     * runs.
     */
    private View rootView;
    /**
     * Host captured in onAttach; used for the progress dialogs and for the title lookup in
     * setupActionBar.
     */
    private Activity activity;
    private Button nextButton;
    private Button resendButton;
    private LinearLayout resendLayout;
    private EditText codeEditText;
    private TextView label;
    private TextView resendLabel;
    private ImageView captchaImage;
    private String name;
    private String countryCode;
    private String phoneNumber;
    /**
     * Derived in onCreateView from source: mode_new when coming from registration, otherwise
     * mode_exists; sent as "Mode" when registering again.
     */
    private String mode;
    /**
     * Value of the "From" argument; compared with the registration and menu strings to choose the
     * mode and to decide whether local data is reset after a successful verification.
     */
    private String source;

    /**
     * Index into languages_code_array that picks the language code for re-registration; it is also
     * stored unchanged with the local user.
     */
    private int languageIndex;
    /**
     * Verification type from the application; the values 1 and 2 select the layout, the timer
     * delay, the resend behaviour and the error text, and any other value leaves the inflated
     * layout as it is.
     */
    private int flowType;
    /**
     * Base64 image text, first taken from the arguments and then replaced by each successful
     * type-2 registration response before showCaptcha draws it.
     */
    private String captcha;

    /**
     * Reveals the resend section; its own task cancels it after the first run, and onDestroyView
     * and onDestroy cancel it again.
     */
    private Timer timer;
    /**
     * Milliseconds; initViews overwrites delay and period per flowType, with 60000 for type 1 and
     * 3000 for type 2.
     */
    private int delay=60000;
    private int period=60000;

    public VerifyPhoneNumberFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_verify_phonenumber, container, false);

        // Read before initViews because it decides which layout branch is built there.
        flowType=CVMMobilityApplication.getInstance().getVerificationType();

        //Get arguments
        if (getArguments() != null) {
            source = getArguments().getString("From");
            name = getArguments().getString(getString(R.string.Bundle_Name));
            languageIndex = getArguments().getInt(getString(R.string.Bundle_Language));
            phoneNumber = getArguments().getString(getString(R.string.Bundle_Phone));
            countryCode = getArguments().getString(getString(R.string.Bundle_Country_Code));
            captcha = getArguments().getString(getString(R.string.Bundle_Captcha));
            // source is dereferenced here, so it must be present whenever arguments are given; any
            // value other than the registration string yields mode_exists.
            mode = source.equalsIgnoreCase(getString(R.string.registration)) ? getString(R.string.mode_new) : getString(R.string.mode_exists);
        }

        // Runs after the arguments are read because the type-2 branch decodes captcha right away.
        initViews();

        setupActionBar();

        return rootView;
    }

    /**
     * Get String for register user request
     */
    private String buildUserJson(String name, String countryCode, String phoneNumber, String language, String deviceId, String mode, int flowType) {
        // language must be non-null because it is lower-cased here; if a put throws, the exception
        // is only printed and the keys added so far are still serialized.
        JSONObject userJson = new JSONObject();
        try {

            userJson.put("Username", name);
            userJson.put("CountryCode", countryCode);
            userJson.put("Mobilenumber", phoneNumber);
            userJson.put("languageId", language.toLowerCase());
            userJson.put("DeviceId", deviceId);
            userJson.put("Mode", mode);
            userJson.put("DeviceType", "android");

            userJson.put("BypassSmsVerification", "0");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userJson.toString();
    }

    /**
     * Initialize action bar
     */
    private void setupActionBar() {

        // Enable the action bar back arrow icon
        ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(true);
        // Enable the left sliding menu
        DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // Unlocks the drawer so the sliding menu can be opened from this screen.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        // The title view lives in the host's layout, so it is looked up through the activity saved
        // in onAttach, not through rootView.
        TextView title = (TextView) activity.findViewById(R.id.activity_base_txt_title);
        title.setText(getString(R.string.verify_phone_number));
         }

    /**
     * Handle submitting the verification code.
     */
    private void submitCode(int viewId) {

        // The trimmed text is also checked, so input made only of spaces counts as empty: the
        // required-fields alert is shown and focus returns to the field.
        String code = codeEditText.getText().toString().trim();

        if (TextUtils.isEmpty(codeEditText.getText()) || code.equals("")) {

            //Verification code is required
            AppUtils.showCustomAlert(getActivity(), getString(R.string.app_name), getString(R.string.message_required_fields), getString(R.string.ok), false, true);

            codeEditText.requestFocus();

        } else {


            // Only the next button's id sends the request; the device id falls back to "" when
            // none was stored.
            if (viewId == nextButton.getId()) {
                String deviceId = CVMMobilityApplication.getInstance().getPreferences().getString(getString(R.string.device_id), "");
                if (AppUtils.checkNetworkWithSettings(getActivity(), true, false)) {
                    // The country code is joined to the number with no separator, e.g. "44" and
                    // "7000" become "447000", and this joined value is what the server and the
                    // preference receive.
                    verifyCode(code, countryCode + phoneNumber, deviceId);
                }
            }

        }
    }

    /**
     * Build verification request string parameter.
     */
    private String buildVerifyJson(String code, String phoneNumber, String deviceId) {
        // The typed code goes under "SMSDetailid" whether it came from an SMS (type 1) or from the
        // captcha (type 2).
        JSONObject userJson = new JSONObject();
        try {

            userJson.put("SMSDetailid", code);
            userJson.put("Mobilenumber", phoneNumber);
            userJson.put("DeviceId", deviceId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userJson.toString();
    }

    /**
     * Send verification code and phone number to the server.
     */
    private void verifyCode(String code, final String phoneNumber, String deviceId) {

        // Nothing is sent unless the fragment is attached, since the activity and its resources
        // are needed below.
        if (isAdded()) {

            // Shown before the request and closed through AppUtils.dismissFragmentProgress in both
            // callbacks.
            final ProgressDialog progressDialog = AppUtils.showProgressDialog(
                    activity,
                    activity.getString(R.string.please_wait),
                    true);

            // Send user data to the server
            String userJson = buildVerifyJson(code, phoneNumber, deviceId);
            try {

                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;

                // The JSON is encoded as UTF-8 and wrapped with the wsHeader string as its MIME
                // type; getBytes(String) declares UnsupportedEncodingException, hence the catch,
                // though Java always supports UTF-8.
                TypedByteArray byteArray = new TypedByteArray(getString(R.string.wsHeader), userJson.getBytes("utf-8"));

                CVMMobilityApplication.getInstance().getNavigationService().verifyPhoneNumber(byteArray, new Callback<ResponseModel>() {
                    @Override
                    public void success(ResponseModel model, Response response) {

                        // Dismissed before the attachment check so the dialog closes even if the
                        // user has already left.
                        AppUtils.dismissFragmentProgress(VerifyPhoneNumberFragment.this, progressDialog);
                        // The user may have left the screen meanwhile.
                        if (!isAdded()) {
                            return;
                        }

                        // Status is compared case-insensitively with "success"; any other status
                        // shows otp_error for type 1 and captcha_error otherwise.
                        if (model.getStatus().equalsIgnoreCase("success")) {

                            //Save user on local database and set user preference data
                            long userId = CVMMobilityApplication.getInstance().getDatabase().insertUser(name, VerifyPhoneNumberFragment.this.phoneNumber, countryCode, languageIndex);
                            // When coming from the menu, the new row is read back, all users,
                            // appointments, feedback and tickets are deleted, and the user is
                            // inserted again so it is the only row; userId then holds the id of
                            // that re-inserted row.
                            if (source.equalsIgnoreCase(getString(R.string.menu))) {
                                UserModel userModel = CVMMobilityApplication.getInstance().getDatabase().getUserModel(userId);
                                //Delete old user data
                                CVMMobilityApplication.getInstance().getDatabase().deleteAllUsers();
                                CVMMobilityApplication.getInstance().getDatabase().deleteAllAppointments();
                                CVMMobilityApplication.getInstance().getDatabase().deleteAllFeedback();
                                CVMMobilityApplication.getInstance().getDatabase().deleteAllTickets();

                                //Add the user again
                                userId = CVMMobilityApplication.getInstance().getDatabase().insertUser(userModel.getUserName(), userModel.getPhoneNumber(), userModel.getCountryCode(), Integer.parseInt(userModel.getLanguage()));
                            }

                            // Saves whichever row id is final, so the menu path stores the id of
                            // the re-inserted user.
                            CVMMobilityApplication.getInstance().setLongPreference(getString(R.string.USER_ID), userId);
                            // phoneNumber here is the method parameter, i.e. the country code
                            // followed by the number.
                            CVMMobilityApplication.getInstance().setStringPreference(getString(R.string.Bundle_Phone), phoneNumber);

                            // Go to the home activity
                            Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
                            startActivity(homeIntent);
                            // Finishing the host keeps Back from returning to the verification
                            // screen.
                            getActivity().finish();

                        } else {

                            String message = flowType == 1 ? getString(R.string.otp_error) : getString(R.string.captcha_error);
                            AppUtils.showCustomAlert(getActivity(), getString(R.string.app_name), message, getString(R.string.ok), false, true);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // The Retrofit error message is shown only while the fragment is still
                        // attached.
                        AppUtils.dismissFragmentProgress(VerifyPhoneNumberFragment.this, progressDialog);
                        if (isAdded())
                            AppUtils.showCustomAlert(getActivity(), getString(R.string.app_name), retrofitError.getMessage(), getString(R.string.ok), false, true);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Send user information to the server
     *
     * @param name
     * @param countryCode
     * @param phoneNumber
     * @param language
     * @param mode
     * @param deviceId
     */

    private void registerUser(String name, String countryCode, final String phoneNumber, String language, String mode, String deviceId) {

        if (isAdded()) {

            final ProgressDialog progressDialog = AppUtils.showProgressDialog(
                    activity,
                    activity.getString(R.string.please_wait),
                    true);

            // Send user data to the server
            String userJson = buildUserJson(name, countryCode, phoneNumber, language, deviceId, mode, CVMMobilityApplication.getInstance().getVerificationType());
            try {

                if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                    return;

                TypedByteArray byteArray = new TypedByteArray(getString(R.string.wsHeader), userJson.getBytes("utf-8"));

                CVMMobilityApplication.getInstance().getNavigationService().saveUser(byteArray, new Callback<UserRegistrationResponseModel>() {
                    @Override
                    public void success(UserRegistrationResponseModel model, Response response) {

                        AppUtils.dismissFragmentProgress(VerifyPhoneNumberFragment.this, progressDialog);

                        // On success only type 2 reacts: the new captcha replaces the field and is
                        // redrawn; for type 1 the dialog just closes. Otherwise the status text
                        // itself is shown as the alert message.
                        if (model.getStatus().equalsIgnoreCase("success")) {

                            if (flowType == 2) {
                                captcha = model.getCaptcha();
                                showCaptcha();
                            }

                        } else {
                            AppUtils.showCustomAlert(getActivity(), getString(R.string.app_name), model.getStatus(), getString(R.string.ok), false, false);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // A failed request only closes the progress dialog; no message is shown.
                        AppUtils.dismissFragmentProgress(VerifyPhoneNumberFragment.this, progressDialog);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Show captcha in case of registration.
     */
    private void showCaptcha() {
        // captcha must hold Base64 text; decodeByteArray returns null when the bytes are not an
        // image, leaving the view without a picture.
        byte[] decodedString = Base64.decode(captcha, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        // Needs getActivity(), so it must run while the fragment is attached.
        Drawable captchaDrawable = new BitmapDrawable(getActivity().getApplicationContext().getResources(), bitmap);
        captchaImage.setImageDrawable(captchaDrawable);
    }

    /**
     * Initialize widgets
     */
    private void initViews() {

        resendLayout = (LinearLayout) rootView.findViewById(R.id.activity_verify_phone_number_linear_resend);
        nextButton = (Button) rootView.findViewById(R.id.activity_phone_number_btn_next);
        resendButton = (Button) rootView.findViewById(R.id.activity_phone_number_btn_resend);
        codeEditText = (EditText) rootView.findViewById(R.id.activity_verify_phone_number_edt_code);

        resendButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        captchaImage = (ImageView) rootView.findViewById(R.id.activity_phone_number_img_captcha);
        label = (TextView) rootView.findViewById(R.id.activity_phone_number_txt_label);
        resendLabel = (TextView) rootView.findViewById(R.id.activity_phone_number_txt_resend_label);

        // Type 1 hides the captcha, shows both labels and waits 60 seconds before offering resend.
        if (flowType == 1) {
            captchaImage.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
            resendLabel.setVisibility(View.VISIBLE);

            delay=60000;
            period=60000;

        } else if (flowType == 2) {
            // Type 2 hides the labels, draws the captcha at once, waits only 3 seconds and
            // relabels the resend button as change_captcha.
            label.setVisibility(View.GONE);
            resendLabel.setVisibility(View.GONE);
            captchaImage.setVisibility(View.VISIBLE);

            showCaptcha();

            delay=3000;
            period=3000;

            resendButton.setText(getString(R.string.change_captcha));
        }

        // Show the resend section once after the delay, then stop the timer
        timer=new Timer();
        // Although scheduled at a fixed rate, the first run cancels the timer from the posted
        // runnable, so the resend section normally appears once after the delay.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the view change is posted to
                // the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resendLayout.setVisibility(View.VISIBLE);
                        if(timer!=null) {
                            timer.cancel();
                            timer.purge();
                        }

                    }
                });
            }
        }, delay, period);
    }

    /**
     * Confirmation dialog used before resending a code; msg is parsed as HTML so the caller can
     * colour the number, and the title is hidden when showTitle is false.
     */
    public void showAlertDialog(final Activity context, String title, String msg, String negativeButton, String positiveButton, boolean setCancelable, boolean showTitle) {

        // custom dialog
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_alert);

        TextView titleLabel = (TextView) dialog.findViewById(R.id.dialog_custom_alert_tv_title);
        TextView label = (TextView) dialog.findViewById(R.id.dialog_custom_alert_tv_message);
        Button firstButton = (Button) dialog.findViewById(R.id.dialog_custom_alert_btn_1);
        Button secondButton = (Button) dialog.findViewById(R.id.dialog_custom_alert_btn_2);

        // The first button shows negativeButton (edit) and goes back. The second shows
        // positiveButton (ok) and sends the registration again.
        secondButton.setVisibility(View.VISIBLE);
        // Html.fromHtml makes the font and br tags built in onClick render instead of showing as
        // text.
        label.setText(Html.fromHtml(msg));
        titleLabel.setGravity(4);

        firstButton.setText(negativeButton);
        secondButton.setText(positiveButton);
        titleLabel.setText(title);

        if (!showTitle) titleLabel.setVisibility(View.GONE);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Popping the back stack returns to the previous screen so the number can be
                // edited.
                getFragmentManager().popBackStack();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // languageIndex must fall within languages_code_array or this lookup throws.
                String language = getResources().getStringArray(R.array.languages_code_array)[languageIndex];
                String deviceId = CVMMobilityApplication.getInstance().getPreferences().getString(getString(R.string.device_id), "");
                registerUser(name, countryCode, phoneNumber, language, mode, deviceId);
            }
        });

        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for setupActionBar and the progress dialogs, which run outside onCreateView.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the click is dispatched by view id.
        if (v.getId() == nextButton.getId()) {
            submitCode(nextButton.getId());
        } else if (v.getId() == resendButton.getId()) {

            // Type 2 fetches a new captcha straight away; other types first show "(+code) number"
            // in the highlight colour and ask the user to confirm it.
            if (flowType == 2) {
                String language = getResources().getStringArray(R.array.languages_code_array)[languageIndex];
                String deviceId = CVMMobilityApplication.getInstance().getPreferences().getString(getString(R.string.device_id), "");
                registerUser(name, countryCode, phoneNumber, language, mode, deviceId);
            } else {

                showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.is_this_correct) +
                        "<br><br><font color='" + getResources().getColor(R.color.AlertHighlightedLabelColor) + "'>(+" + countryCode + ") " +
                        phoneNumber + "</font><br><br>" + getString(R.string.an_sms), getString(R.string.edit), getString(R.string.ok), false, true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling an already cancelled Timer has no effect, so this repeat after onDestroyView
        // is harmless; the keyboard is hidden as the screen goes away.
        if(timer!=null) {
            timer.cancel();
            timer.purge();
        }
        AppUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops a pending tick from touching resendLayout after the view is destroyed.
        if(timer!=null) {
            timer.cancel();
            timer.purge();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the back arrow, drawer mode and title are restored, since another
        // screen may have changed them while this one was hidden.
        if (!hidden) {
            setupActionBar();
        }
    }
}
