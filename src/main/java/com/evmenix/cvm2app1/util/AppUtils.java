/*
 * Static helpers for an Android booking app. They cover distance and date-range checks, time and
 * date text (with an Arabic digit-table path), localized names picked from four language slots,
 * alert and progress dialogs whose buttons drive Activity or fragment back-stack navigation, and
 * network, GPS, permission and Bluetooth checks. initServerConnection fetches the server options,
 * builds the Retrofit API client and stores it, the verification type and the group-services flag
 * in the CVMMobilityApplication singleton. loadAdvertisement and refreshAdvertisement read that
 * stored client and return without a request until it is set, so the configuration call must come
 * first. Shared state lives in the static errorDialog, the singleton's suppress-notifications and
 * service-enabled flags, and the app preferences (user id, device id, language code).
 */
package com.evmenix.cvm2app1.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.support.v4.content.ContextCompat;

import com.squareup.okhttp.OkHttpClient;
import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.fragment.AppointmentDetailsFragment;
import com.evmenix.cvm2app1.fragment.SelectBranchFragment;
import com.evmenix.cvm2app1.model.AdvertisementInfo;
import com.evmenix.cvm2app1.model.Branch;
import com.evmenix.cvm2app1.model.OptionForMobileAppModel;
import com.evmenix.cvm2app1.model.Service;
import com.evmenix.cvm2app1.model.TicketingServiceModel;
import com.evmenix.cvm2app1.retrofit.ApiErrorHandler;
import com.evmenix.cvm2app1.retrofit.BasicAuthInterceptor;
import com.evmenix.cvm2app1.retrofit.RetrofitInterface;
import com.evmenix.cvm2app1.view.FeedBackActivity;
import com.evmenix.cvm2app1.view.HomeActivity;
import com.evmenix.cvm2app1.view.LoginActivity;
import com.evmenix.cvm2app1.view.PhoneNumberVerificationActivity;
import com.evmenix.cvm2app1.view.SplashActivity;

import et.ethiotelecom.mobilebooking.R;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Every member is static; the only field is errorDialog. Dialog helpers build views from
 * R.layout.dialog_custom_alert and touch views, so Android requires them to run on the main
 * thread.
 */
public class AppUtils {

    /**
     * Written only by the failure callback in initServerConnection. It is static, so the check
     * that blocks a second "server not reachable" alert applies across every call and Activity
     * until the shown one is dismissed.
     */
    private static Dialog errorDialog;

    /**
     * Returns the distance in metres between two latitude/longitude pairs, using
     * Location.distanceTo on two throwaway Location objects with only their coordinates set.
     * distanceTo returns a float, which is widened to double. Identical points give 0.
     */
    public static double distanceMeters(double startLat, double startLon, double endLat, double endLon) {
        // The provider strings only label the objects; distanceTo reads just the coordinates.
        Location startPoint = new Location("a");
        startPoint.setLatitude(startLat);
        startPoint.setLongitude(startLon);
        Location endPoint = new Location("b");
        endPoint.setLatitude(endLat);
        endPoint.setLongitude(endLon);
        return startPoint.distanceTo(endPoint);
    }

    /**
     * Returns -1 when o1 is strictly before min, 1 when strictly after max, else 0, so both bounds
     * are inclusive: o1 equal to min or to max yields 0. The min test runs first, so with min
     * after max a date before min still returns -1. A null argument throws NullPointerException.
     */
    public static int compareToRange(Date o1, Date min, Date max) {
        if (o1.before(min))
            return -1;

        if (o1.after(max))
            return 1;
        return 0;
    }

    /**
     * Builds and shows a one-button alert and returns it, so a caller such as initServerConnection
     * can keep the reference and test isShowing later. The button always dismisses; when
     * finishOnOkClick is true it also navigates according to the Activity's concrete type.
     */
    public static Dialog showCustomAlert(final Activity activity, String title, String message, String buttonText, final boolean finishOnOkClick, boolean hasTitle) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_alert);
        // With both outside touch and the back key disabled, the button is the only way to close
        // this dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView tvTitle = dialog.findViewById(R.id.dialog_custom_alert_tv_title);
        TextView tvMessage = dialog.findViewById(R.id.dialog_custom_alert_tv_message);
        Button btnOk = dialog.findViewById(R.id.dialog_custom_alert_btn_1);

        tvMessage.setText(message);
        btnOk.setText(buttonText);
        tvTitle.setText(title);

        // The title text is still set above; GONE removes the view from the layout so it takes no
        // space.
        if (!hasTitle)
            tvTitle.setVisibility(View.GONE);

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing first detaches the dialog before the Activity may finish or go back.
                dialog.dismiss();
                if (!finishOnOkClick)
                    return;

                // The instanceof order decides the action: LoginActivity gets a back press,
                // FeedBackActivity opens HomeActivity and finishes,
                // PhoneNumberVerificationActivity finishes, and any other Activity pops one
                // fragment entry only when its back stack is non-empty; with an empty stack the
                // click only dismisses.
                if (activity instanceof LoginActivity)
                    activity.onBackPressed();
                else {
                    if(activity instanceof FeedBackActivity) {
                        // HomeActivity is started before finish() so the user lands on it instead
                        // of whatever Activity sits below.
                        Intent intent = new Intent(activity, HomeActivity.class);
                        activity.startActivity(intent);
                        activity.finish();

                    }else if (activity instanceof PhoneNumberVerificationActivity){
                        activity.finish();
                    }
                    else if (activity.getFragmentManager().getBackStackEntryCount() > 0)
                        activity.getFragmentManager().popBackStack();
                }

            }
        });
        if (!dialog.isShowing())
            dialog.show();
        return dialog;
    }

    /**
     * Shows a spinner dialog at once and returns it for later dismissal through
     * dismissActivityProgress or dismissFragmentProgress. The message is applied after show();
     * setMessage updates a showing ProgressDialog. cancelable governs only the back key, since
     * outside touches never cancel it.
     */
    public static ProgressDialog showProgressDialog(final Activity activity, String message, boolean cancelable) {
        final ProgressDialog pd = new ProgressDialog(activity);
        pd.show();
        pd.setCancelable(cancelable);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(message);
        return pd;
    }

    /**
     * Picks the ordinal suffix resource for a day-of-month. The exact values 11, 12 and 13 take
     * "th"; otherwise the last digit decides: 22 % 10 = 2 gives nd, 31 gives st, 23 gives rd, 12
     * gives th. A negative number leaves a negative remainder and falls to the default th.
     */
    private static String ordinalSuffix(int num, Context context) {
        String s;
        if(num >= 11 && num <= 13) {
            s = context.getString(R.string.th);
        } else {
            switch(num % 10) {
                case 1:
                    s = context.getString(R.string.st);
                    break;
                case 2:
                    s = context.getString(R.string.nd);
                    break;
                case 3:
                    s = context.getString(R.string.rd);
                    break;
                default:
                    s = context.getString(R.string.th);
                    break;
            }
        }
        return s;
    }

    /**
     * Wraps a service payload in the JSON envelope sent to the server: mobile number and country
     * code read from the database for the stored user id, the saved device id, the fixed device
     * type, the payload under "Data" and the service name. A JSONException is only printed, so the
     * string holds whatever keys were already put. With org.json, putting a null value removes the
     * key, so a null payload or lookup result leaves that key out.
     */
    public static String buildRequestBody(Activity activity, String serviceType, JSONObject data) {
        JSONObject requestBody = new JSONObject();
        try {
            // The preference key comes from a string resource; -1 is returned when no user id has
            // been saved.
            long userId = CVMMobilityApplication
                    .getInstance()
                    .getPreferences()
                    .getLong(activity.getString(R.string.USER_ID), -1);
            String phoneNumber = CVMMobilityApplication
                    .getInstance()
                    .getDatabase()
                    .getUserMobileNo(userId);
            String countryCode = CVMMobilityApplication
                    .getInstance()
                    .getDatabase()
                    .getUserCountryCode(userId);
            requestBody.put("Mobilenumber", phoneNumber);
            // An empty string is sent when no device id has been saved.
            requestBody.put("DeviceId", CVMMobilityApplication.getInstance().getPreferences().getString(activity.getString(R.string.device_id), ""));
            requestBody.put("DeviceType", "android");
            requestBody.put("CountryCode", countryCode);
            requestBody.put("Data", data);
            requestBody.put("Service", serviceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBody.toString();
    }

    /**
     * Maps a numeric error code to text through resource names of the form err_N, with N the
     * absolute code: -404 and 404 both look up err_404. Unknown codes fall back to err_other.
     */
    public static String errorMessage(Context context, int code) {
        return resolveErrorString(context, "err_%d", code);
    }

    /**
     * Returns the name slot whose language equals the app language code from preferences, testing
     * slots 1 to 4 in order so the first match wins. It returns null when no slot matches. Each
     * slot reached before a match must be non-null, or getLanguage() throws.
     */
    public static String localizedBranchName(Context context, Branch branch) {
        String appLanguage = CVMMobilityApplication.getInstance().getPreferences().getString(context.getString(R.string.languageCode), "");
        String branchName = null;
        if(branch.getName1().getLanguage().equals(appLanguage))
            branchName = branch.getName1().getName();
        else if(branch.getName2().getLanguage().equals(appLanguage))
            branchName = branch.getName2().getName();
        else if(branch.getName3().getLanguage().equals(appLanguage))
            branchName = branch.getName3().getName();
        else if(branch.getName4().getLanguage().equals(appLanguage))
            branchName = branch.getName4().getName();

        return branchName;
    }


    /**
     * Same first-match search over the four name slots as localizedBranchName, applied to a
     * Service; null when no slot's language matches.
     */
    public static String localizedServiceName(Context context, Service service) {
        String appLanguage = CVMMobilityApplication.getInstance().getPreferences().getString(context.getString(R.string.languageCode), "");
        String serviceName = null;
        if(service.getName1().getLanguage().equals(appLanguage))
            serviceName = service.getName1().getName();
        else if(service.getName2().getLanguage().equals(appLanguage))
            serviceName = service.getName2().getName();
        else if(service.getName3().getLanguage().equals(appLanguage))
            serviceName = service.getName3().getName();
        else if(service.getName4().getLanguage().equals(appLanguage))
            serviceName = service.getName4().getName();

        return serviceName;
    }

    /**
     * Same four-slot, first-match search for a service group from the ticketing model; null when
     * nothing matches.
     */
    public static String localizedServiceGroupName(Context context, TicketingServiceModel.ServiceGroupsOutEntity serviceGroup) {
        String appLanguage = CVMMobilityApplication.getInstance().getPreferences().getString(context.getString(R.string.languageCode), "");
        String serviceGroupName = null;
        if(serviceGroup.getName1().getLanguage().equals(appLanguage))
            serviceGroupName = serviceGroup.getName1().getName();
        else if(serviceGroup.getName2().getLanguage().equals(appLanguage))
            serviceGroupName = serviceGroup.getName2().getName();
        else if(serviceGroup.getName3().getLanguage().equals(appLanguage))
            serviceGroupName = serviceGroup.getName3().getName();
        else if(serviceGroup.getName4().getLanguage().equals(appLanguage))
            serviceGroupName = serviceGroup.getName4().getName();

        return serviceGroupName;
    }

    /**
     * Builds a string resource name from the pattern and the absolute code, then resolves it at
     * runtime. Locale.ENGLISH keeps the digits ASCII, so resource names still match after
     * setLocale switches the default locale to one with other digits. Integer.MIN_VALUE * -1
     * overflows and stays negative, giving err_-2147483648, which cannot be found, so err_other is
     * returned.
     */
    private static String resolveErrorString(Context context, String naming, int code) {
        String resIdName = String.format(Locale.ENGLISH, naming, code < 0 ? code * -1 : code);
        // The fully qualified "package:type/name" form carries both the type and the package,
        // which is why the last two arguments are null. getIdentifier returns 0 when no resource
        // has that name.
        int resId = context.getResources().getIdentifier("et.ethiotelecom.mobilebooking:string/"+resIdName, null, null);
        if(resId == 0)
            return context.getString(R.string.err_other);
        else
            return context.getString(resId);
    }

    /**
     * Turns a 24-hour "HH:mm" string into 12-hour "hh:mm aa" text, e.g. "14:05" becomes "02:05 PM"
     * under an English default locale. When the default locale is exactly "ar" and the runtime
     * lists no "ar" locale, the hour, minute and AM/PM parts are swapped through resource tables.
     * A ParseException is printed and "" is returned.
     */
    public static  String formatTimeLocalized(String time, Context context) {

        String formattedTime = "";

        try {

            // Only a locale whose toString is exactly "ar" matches; "ar_EG" takes the plain
            // branch. setLocale(context, "ar") produces exactly "ar".
            if (Locale.getDefault().toString().equals("ar")) {
                int count;

                String[] arabicNumbers = context.getResources().getStringArray(R.array.arabic_numbers);
                String[] englishNumbers = context.getResources().getStringArray(R.array.english_numbers);

                // The fixed-width "hh:mm aa" output is what the table path slices by position:
                // characters 0-2 are the hour, 3-5 the minutes and 6-8 the marker.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                Date myDate = format.parse(time);
                format.applyPattern("hh:mm aa");
                formattedTime = format.format(myDate);
                String periods = "";
                String hours = "";
                String minutes = "";
                // When the runtime lists an "ar" locale, the default-locale formatter's output is
                // returned as is, with no table lookup.
                if (isArabicAvailable()) {
                    SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
                    Date myDate2 = format2.parse(time);
                    format2.applyPattern("hh:mm aa");
                    formattedTime = format2.format(myDate2);

                } else {

                    // english_numbers and arabic_numbers must be index-aligned, with the Arabic
                    // array at least as long, because a match at index i takes arabic_numbers[i].
                    // An hour missing from the table leaves hours empty, and a marker matching
                    // neither English resource leaves periods empty. The marker test does not
                    // depend on count, so each pass gives the same result.
                    for (count = 0; count < englishNumbers.length; count++) {

                        if (formattedTime.substring(0, 2).equals(englishNumbers[count]))
                            hours = arabicNumbers[count];

                        if (formattedTime.substring(6, 8).equals(context.getResources().getString(R.string.english_AM))) {
                            periods = context.getResources().getString(R.string.arabic_AM);
                        } else if (formattedTime.substring(6, 8).equals(context.getResources().getString(R.string.english_PM))) {
                            periods = context.getResources().getString(R.string.arabic_PM);
                        }
                    }

                    // Minutes go through the same index-aligned lookup on characters 3-5, e.g.
                    // "05" maps to the Arabic entry at the index where "05" appears.
                    for (count = 0; count < englishNumbers.length; count++) {

                        if (formattedTime.substring(3, 5).equals(englishNumbers[count]))
                            minutes = arabicNumbers[count];
                    }
                    // The rebuilt string keeps the "hh:mm marker" shape, with the marker from the
                    // arabic_AM or arabic_PM resource.
                    formattedTime = hours + ":" + minutes + " " + periods;
                }
            } else {
                // The plain path's AM/PM text comes from the default locale's date symbols.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                Date myDate = format.parse(time);
                format.applyPattern("hh:mm aa");
                formattedTime = format.format(myDate);
            }

        } catch (ParseException e) {
            e.printStackTrace();

        }

        return formattedTime;
    }

    /**
     * Re-renders a date string from one pattern into another with a single SimpleDateFormat, so
     * parsing and formatting share the default locale and time zone. For example ("HH:mm",
     * "14:05", "hh:mm aa") returns "02:05 PM". On a ParseException it logs and returns "".
     */
    public static String convertDatePattern(String originalPattern, String dateString, String newPattern) {
        String formattedDate = "";
        try {

            SimpleDateFormat format = new SimpleDateFormat(originalPattern);
            Date myDate = format.parse(dateString);
            format.applyPattern(newPattern);
            formattedDate = format.format(myDate);

        } catch (ParseException e) {

            e.printStackTrace();
            Log.e("e", e.toString());

        }

        return formattedDate;
    }

    /**
     * Renders the Date as "HH:mm" in the default time zone, then passes it through
     * formatTimeLocalized so every displayed time takes the same localization path.
     */
    public static String formatTime(Date date, Context context) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatTimeLocalized(formatter.format(date), context);
    }

    /**
     * Joins a "dd/MM/yyyy" date and an "HH:mm" time with one space to match the combined pattern.
     * It returns null when parsing fails, so callers must check for null before using the result.
     */
    public static Date parseDateTime(String atDate, String atTime) {
        Date date = null;
        SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        try {
            date = s.parse(atDate+" "+atTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Builds the advertisement query map. The two customer identification entries are added
     * together, and only when both value and key are non-null and non-empty; if either is missing,
     * neither is sent. Channel and LanguagePrefix are always put, even when null, which HashMap
     * accepts.
     */
    private static Map<String, String> buildAdParams(int serviceID, int segmentID, String customerValue, String customerKey, String channel, String language) {
        Map<String, String> params = new HashMap<>();
        try {
            params.put("ServiceID", Integer.toString(serviceID));
            params.put("SegmentID", Integer.toString(segmentID));
            if(!(customerValue == null || customerValue.equals("")) && !(customerKey == null || customerKey.equals(""))) {
                params.put("CustomerIdentificationValue", customerValue);
                params.put("CustomerIdentificationKey", customerKey);
            }
            params.put("Channel", channel);
            params.put("LanguagePrefix", language);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  params;
    }

    /**
     * The app ships no font of its own, so screens keep the system face.
     */
    public static void applyFontFace(Activity activity) {
    }

    /**
     * Needs both an active input method and a focused view, because the window token passed to
     * hideSoftInputFromWindow comes from that view; with no focused view nothing happens.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        if (inputManager.isActive() && activity.getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Requests one advertisement with fixed parameters (service 0, segment 0, no customer
     * identification, channel "Mobile", language "en") and shows the returned image in the
     * Activity's ad banner. The Activity's layout must contain drawer_layout and
     * activity_base_adv3_img. The try covers only building and queueing the call; the callbacks
     * run later, outside it.
     */
    public static void loadAdvertisement(final Activity activity, int serviceId) {
        try {
            // The API client exists only after initServerConnection succeeds, so before that this
            // returns without a request.
            if(CVMMobilityApplication.getInstance().getApiService() == null)
                return;
            CVMMobilityApplication.getInstance().getApiService().getAdvertisement(buildAdParams(0, 0, "", "", "Mobile", "en"), new Callback<AdvertisementInfo>() {

                // Runs on success. A null model or missing image bytes leave the banner untouched.
                // Otherwise the bytes are decoded and the banner view is sized from the drawer
                // layout before the image is set.
                public void handleAdvertisement(AdvertisementInfo advertisement, Response response) {

                    if (advertisement != null) {
                        byte[] adImage = advertisement.getAd_Image();
                        if (adImage != null) {
                            Bitmap adBitmap = BitmapFactory.decodeByteArray(adImage, 0, adImage.length);

                            DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
                            ImageView imageView = activity.findViewById(R.id.activity_base_adv3_img);
                            int height = drawerLayout.getHeight();
                            int width = drawerLayout.getWidth();
                            // The cast requires the image view's parent to be a LinearLayout, or
                            // it throws ClassCastException.
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                            // The banner starts at 15% of the drawer height and full width, then
                            // is capped at a 320:50 ratio. For a 1080x1920 drawer: newHeight =
                            // 288; 320*288 = 92160 > 50*1080 = 54000, so newHeight = 54000/320 =
                            // 168, with integer division dropping the .75.
                            int newHeight = (int) (height * 0.15);
                            int newWidth = width;
                            if (height == 0 || width == 0) {
                                // layout not measured yet, keep the computed size
                            } else if (320 * newHeight > 50 * newWidth) {
                                // cap the height at a 320:50 banner ratio
                                newHeight = (50 * newWidth) / 320;
                            }
                            lp.height = newHeight;
                            lp.width = newWidth;
                            imageView.setLayoutParams(lp);

                            // Wrapping the bitmap with the application's Resources gives the
                            // drawable the app's display density for scaling.
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getApplicationContext().getResources(), adBitmap);
                            imageView.setImageDrawable(bitmapDrawable);

                        }

                    }

                }

                // The handler is separate from success so its body can be called as a plain
                // method.
                @Override
                public void success(AdvertisementInfo advertisement, Response response) {
                    handleAdvertisement(advertisement, response);
                }

                // A failed request is ignored, so the banner keeps whatever it showed before.
                @Override
                public void failure(RetrofitError error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once the Activity is finishing. The null and isShowing checks make repeat
     * calls, or calls with no dialog, do nothing.
     */
    public static void dismissActivityProgress(final Activity activity, ProgressDialog progressDialog) {
        if(activity.isFinishing()) return;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a cancelable wait dialog, then posts an empty body to the navigation service to fetch
     * the app options. On success the options supply the API base URL and two numeric settings,
     * which are stored in the application singleton before callback.onConfigReady() runs. A null
     * model only dismisses the wait dialog and never calls the callback. On failure a single
     * "server not reachable" alert is shown.
     */
    public static void initServerConnection(final Activity activity, final ConfigCallback callback) {
        final ProgressDialog progressDialog = showProgressDialog(activity, activity.getString(R.string.please_wait), true);

        try {
            // TypedByteArray takes the MIME type from the wsHeader string resource and an empty
            // UTF-8 byte array as the body. UTF-8 is always supported in Java, so the catch below
            // is not reached in practice.
            TypedByteArray typedByteArray = new TypedByteArray(activity.getString(R.string.wsHeader), "".getBytes("utf-8"));

            CVMMobilityApplication.getInstance().getNavigationService().getOptionForMobileApp(typedByteArray, new Callback<OptionForMobileAppModel>() {

                public void handleOptions(OptionForMobileAppModel targetModel, Response response) {
                    dismissActivityProgress(activity, progressDialog);

                    if (targetModel != null) {
                        // These 15-second read and connect timeouts apply to every request made
                        // through the API client built here.
                        OkHttpClient httpClient = new OkHttpClient();
                        httpClient.setReadTimeout(15, TimeUnit.SECONDS);
                        httpClient.setConnectTimeout(15, TimeUnit.SECONDS);

                        String serviceUrl = targetModel.getData().getCvmServerUrl();
                        RestAdapter.Builder builder = new RestAdapter.Builder().setClient(new OkClient(httpClient))
                                .setErrorHandler(new ApiErrorHandler( activity.getApplicationContext())).setLogLevel(RestAdapter.LogLevel.BASIC).setEndpoint(serviceUrl);

                        // Basic-auth credentials are attached only when the URL starts with
                        // lowercase "https"; an "http" URL, or one spelled "HTTPS", gets no
                        // interceptor.
                        boolean isSecure = serviceUrl.startsWith("https");
                        if (isSecure)
                            builder.setRequestInterceptor(new BasicAuthInterceptor(activity.getString(R.string.username), activity.getString(R.string.password)));

                        RestAdapter adapter = builder.build();

                        // The client is stored before the numeric fields are parsed, so any code
                        // reading getApiService() sees it from this point.
                        RetrofitInterface apiService = adapter.create(RetrofitInterface.class);
                        CVMMobilityApplication.getInstance().setApiService(apiService);

                        // Integer.parseInt throws NumberFormatException on non-numeric text. This
                        // runs inside the callback after the API client is already stored, so such
                        // a value leaves the client set while the verification type, the
                        // group-services flag and onConfigReady are skipped.
                        int verificationType = Integer.parseInt(targetModel.getData().getVerificationType());
                        CVMMobilityApplication.getInstance().setVerificationType(verificationType);

                        int groupServiceEnabled = Integer.parseInt(targetModel.getData().getGroupServices());
                        CVMMobilityApplication.getInstance().setGroupServices(groupServiceEnabled);

                        // Runs last, so the callback can rely on the API client and both settings
                        // being in place.
                        callback.onConfigReady();

                    }
                }

                // Only one failure alert is open at a time, through the static errorDialog.
                // finishOnOkClick is false, so its button only closes it.
                @Override
                public void failure(RetrofitError error) {
                    dismissActivityProgress(activity, progressDialog);
                    if (!(errorDialog != null && errorDialog.isShowing()))
                        errorDialog = showCustomAlert(activity, activity.getString(R.string.app_name), activity.getString(R.string.first_server_not_reachable), activity.getString(R.string.ok), false, true);
                }

                @Override
                public void success(OptionForMobileAppModel targetModel, Response response){
                    handleOptions(targetModel, response);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the fragment is no longer added to an Activity. It otherwise matches
     * dismissActivityProgress.
     */
    public static void dismissFragmentProgress(Fragment fragment, ProgressDialog progressDialog) {
        if (!fragment.isAdded()) return;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Shows an alert titled with the app name whose OK action depends on the fragment. For
     * AppointmentDetailsFragment it either hides the add-to-calendar button or pops the back stack
     * through the SelectBranchFragment entry. For other fragments with popToParent it pops one
     * entry when parentFragmentTag is null or empty, else through that tag. setCancelable is not
     * called, so the back key closes the dialog with no navigation.
     */
    public static void showFragmentAlert(final Fragment fragment, final String message, String ok, String cancel, boolean cancellable, final Activity activity, final boolean popToParent, final String parentFragmentTag) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_alert);

        TextView tvTitle = dialog.findViewById(R.id.dialog_custom_alert_tv_title);
        TextView tvMessage = dialog.findViewById(R.id.dialog_custom_alert_tv_message);
        Button btnPositive = dialog.findViewById(R.id.dialog_custom_alert_btn_1);

        tvTitle.setText(activity.getString(R.string.app_name));
        tvMessage.setText(message);
        btnPositive.setText(ok);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
                if ( fragment instanceof AppointmentDetailsFragment) {
                    if (!popToParent)
                        ((AppointmentDetailsFragment) fragment).hideAddToCalendarButton();
                    else {
                        FragmentManager manager = activity.getFragmentManager();
                        // With POP_BACK_STACK_INCLUSIVE the entry named by the class's simple name
                        // is removed along with everything above it. If no entry carries that
                        // name, nothing is popped.
                        manager.popBackStack(SelectBranchFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                } else if (popToParent) {
                    if (TextUtils.isEmpty(parentFragmentTag))
                        activity.getFragmentManager().popBackStack();
                    else {
                        FragmentManager manager = activity.getFragmentManager();
                        manager.popBackStack(parentFragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            }
        });
        // The second button is made visible only here. Its action has no
        // AppointmentDetailsFragment case; it pops only when popToParent is set, with the same tag
        // rule as OK.
        if (cancellable) {
            Button btnNegative = dialog.findViewById(R.id.dialog_custom_alert_btn_2);
            btnNegative.setText(cancel);
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (popToParent) {
                        if (TextUtils.isEmpty(parentFragmentTag))
                            activity.getFragmentManager().popBackStack();
                        else
                            activity.getFragmentManager().popBackStack(parentFragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }

                }
            });
        }
        dialog.show();
    }

    /**
     * Sets both the JVM default locale and the resources' configuration, so getString returns the
     * chosen language and the Locale.getDefault() checks in the formatting methods see it. Passing
     * "ar" makes Locale.toString() exactly "ar", which is what those checks compare against.
     */
    public static void setLocale(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Scans every installed locale for one whose toString is exactly "ar"; region variants such as
     * "ar_SA" do not count. The scan is repeated on every call.
     */
    public static boolean isArabicAvailable() {
        Locale[] sysLocale = Locale.getAvailableLocales();
        for (int i = 0; i < sysLocale.length; i++) {
            if (sysLocale[i].toString().trim().equals("ar")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the GPS provider; network-based location does not count.
     */
    private static boolean isGpsEnabled(final Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * Below Android M, permissions are granted at install time, so this returns true there. From M
     * on, only ACCESS_FINE_LOCATION is checked.
     */
    private static boolean hasLocationPermission(Activity activity) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * True only when the GPS provider is on and fine location permission is held.
     */
    public static boolean isLocationReady(final Activity activity, boolean checkPermission) {


        return isGpsEnabled(activity) && hasLocationPermission(activity);

    }

    /**
     * Returns whether a network is connected. When offline and ok is true, it also shows a
     * Settings/Cancel alert, at most one at a time through the application's suppress flag. Cancel
     * with popBack finishes SplashActivity or pops one fragment entry in any other Activity.
     */
    public static boolean checkNetworkWithSettings(final Activity activity, boolean ok, final boolean popBack) {
        if (!isNetworkConnected(activity)) {
            if (ok) {
                // The suppress flag keeps a second connection dialog from stacking on this one.
                // Both buttons and the back key clear it.
                if (!CVMMobilityApplication.getInstance().isSuppressNotifications()) {
                    // The flag is raised before the dialog is built, so a second call made
                    // meanwhile skips to return false.
                    CVMMobilityApplication.getInstance().setSuppressNotifications(true);
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_custom_alert);
                    dialog.setCanceledOnTouchOutside(false);
                    // dismiss() does not fire an OnCancelListener, so this listener runs only on
                    // the back key, and each button clears the flag itself.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface d) {
                            CVMMobilityApplication.getInstance().setSuppressNotifications(false);
                        }
                    });
                    TextView tvTitle = dialog.findViewById(R.id.dialog_custom_alert_tv_title);
                    TextView tvMessage = dialog.findViewById(R.id.dialog_custom_alert_tv_message);
                    // Here btn_2 is Settings and btn_1 is Cancel, so the primary button slot holds
                    // the dismissive action, unlike showCustomAlert.
                    Button btnSettings = dialog.findViewById(R.id.dialog_custom_alert_btn_2);
                    Button btnCancel = dialog.findViewById(R.id.dialog_custom_alert_btn_1);
                    tvTitle.setText(activity.getString(R.string.app_name));
                    tvMessage.setText(activity.getString(R.string.check_connection));
                    btnSettings.setText(activity.getString(R.string.settings));
                    btnCancel.setText(activity.getString(R.string.cancel));
                    btnSettings.setVisibility(View.VISIBLE);
                    btnSettings.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            CVMMobilityApplication.getInstance().setSuppressNotifications(false);
                            activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            CVMMobilityApplication.getInstance().setSuppressNotifications(false);
                            if (popBack) {
                                if (activity instanceof SplashActivity)
                                    activity.finish();
                                else
                                    activity.getFragmentManager().popBackStack();
                            }
                        }
                    });
                    if (!activity.isFinishing())
                        dialog.show();
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same offline alert as checkNetworkWithSettings, but with caller-supplied message text and no
     * suppress flag, so each offline call with ok true shows its own dialog. Cancel with popBack
     * pops one fragment entry only when the back stack is non-empty and never finishes the
     * Activity.
     */
    public static boolean checkNetworkWithMessage(final Activity activity, boolean ok, final boolean popBack, String messageText) {
        if (!isNetworkConnected(activity)) {
            if (ok) {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_custom_alert);
                dialog.setCanceledOnTouchOutside(false);
                TextView tvTitle = dialog.findViewById(R.id.dialog_custom_alert_tv_title);
                TextView tvMessage = dialog.findViewById(R.id.dialog_custom_alert_tv_message);
                Button btnSettings = dialog.findViewById(R.id.dialog_custom_alert_btn_2);
                Button btnCancel = dialog.findViewById(R.id.dialog_custom_alert_btn_1);
                tvTitle.setText(activity.getString(R.string.app_name));
                tvMessage.setText(messageText);
                btnSettings.setText(activity.getString(R.string.settings));
                btnCancel.setText(activity.getString(R.string.cancel));
                btnSettings.setVisibility(View.VISIBLE);
                btnSettings.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (popBack) {
                            Log.e("FINISH","inside is finished");
                            if (activity.getFragmentManager().getBackStackEntryCount() > 0)
                                activity.getFragmentManager().popBackStack();
                        }else
                            Log.e("FINISH","inside not finished");
                    }
                });
                if (!activity.isFinishing())
                    dialog.show();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reports only whether the active network is in the connected state; getActiveNetworkInfo()
     * returns null when there is no active network, which gives false. It does not test whether
     * any server answers.
     */
    public static boolean isNetworkConnected(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Non-cancelable prompt to enable location. Both buttons clear the service-enabled flag before
     * dismissing. Settings opens the location-source screen if GPS is off, then requests location
     * permissions if they are missing, so one click can do both.
     */
    public static Dialog showGpsDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_custom_alert);
        TextView tvTitle = dialog.findViewById(R.id.dialog_custom_alert_tv_title);
        TextView tvMessage = dialog.findViewById(R.id.dialog_custom_alert_tv_message);
        Button btnSettings = dialog.findViewById(R.id.dialog_custom_alert_btn_2);
        Button btnCancel = dialog.findViewById(R.id.dialog_custom_alert_btn_1);
        tvTitle.setText(activity.getString(R.string.app_name));
        tvMessage.setText(activity.getString(R.string.enable_gps));
        btnSettings.setText(activity.getString(R.string.settings));
        btnCancel.setText(activity.getString(R.string.cancel));
        btnSettings.setVisibility(View.VISIBLE);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CVMMobilityApplication.getInstance().setServiceEnabled(false);
                dialog.dismiss();
                if (!isGpsEnabled(activity))
                    activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                // hasLocationPermission is false only on Android M and above, so
                // requestPermissions, an M-level Activity API, never runs on older devices. The
                // result is delivered to the Activity's onRequestPermissionsResult with this
                // request code.
                if (!hasLocationPermission(activity))
                    activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 123456);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CVMMobilityApplication.getInstance().setServiceEnabled(false);
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Like errorMessage but for ticket errors: -3 or 3 looks up err_ticket_3, falling back to
     * err_other.
     */
    public static String ticketErrorMessage(Context context, int code) {
        return resolveErrorString(context, "err_ticket_%d", code);
    }

    /**
     * Formats a "dd/MM/yyyy" string as "EEE, MMM dd" plus an ordinal suffix; a string starting
     * "22/" ends in "22nd". The day is parsed from the first two characters before the try, so
     * non-digits there throw NumberFormatException, which the ParseException handler does not
     * catch. A ParseException returns "".
     */
    public static String formatDateWithDay(String dayText, Context context) {

        String formattedDate = "";
        int day = Integer.parseInt(dayText.substring(0, 2));
        String suffix = AppUtils.ordinalSuffix(day, context);

        try {
            int count;

            // Same exact-"ar" test as formatTimeLocalized; the table path below runs only when the
            // runtime lists no "ar" locale.
            if (Locale.getDefault().toString().equals("ar")) {

                String[] arabicDay = context.getResources().getStringArray(R.array.arabic_day_names);
                String[] arabicMonth = context.getResources().getStringArray(R.array.arabic_month_names);
                String[] englishDay = context.getResources().getStringArray(R.array.english_day_names);
                String[] englishMonth = context.getResources().getStringArray(R.array.english_month_names);

                String[] arabicNumbers = context.getResources().getStringArray(R.array.arabic_numbers);
                String[] englishNumbers = context.getResources().getStringArray(R.array.english_numbers);
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                Date myDate = format.parse(dayText);
                format.applyPattern("EEE, MMM dd");

                // The suffix goes after the two-digit day, beyond the positions the table path
                // slices, so those slices are unaffected.
                formattedDate = format.format(myDate);
                formattedDate = formattedDate + suffix;
                String months = "";
                String numbers = "";
                String days = "";
                if (isArabicAvailable()) {

                    SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
                    Date myDate1 = format1.parse(dayText);
                    format1.applyPattern("EEE, MMM dd");

                    formattedDate = format1.format(myDate1);
                    formattedDate = formattedDate + suffix;

                } else {

                    // The slices assume three-letter day and month abbreviations: characters 0-3
                    // for the day name, 5-8 for the month and 9-11 for the day number. Each
                    // english/arabic array pair must be index-aligned. Any part with no match
                    // stays "".
                    for (count = 0; count < englishDay.length; count++) {

                        if (formattedDate.substring(0, 3).equals(englishDay[count]))
                            days = arabicDay[count];

                    }

                    for (count = 0; count < englishMonth.length; count++) {

                        if (formattedDate.substring(5, 8).equals(englishMonth[count]))
                            months = arabicMonth[count];
                    }

                    for (count = 0; count < englishNumbers.length; count++) {

                        if (formattedDate.substring(9, 11).equals(englishNumbers[count]))

                            numbers = arabicNumbers[count];
                    }
                    // The rebuilt Arabic string drops the ordinal suffix.
                    formattedDate = days + ", " + months + " " + numbers;

                }
            } else {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                Date myDate = format.parse(dayText);
                format.applyPattern("EEE, MMM dd");

                formattedDate = format.format(myDate);
                formattedDate = formattedDate + suffix;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Returns false below API 18 without querying the adapter. getDefaultAdapter() returns null on
     * devices without Bluetooth, which also gives false.
     */
    public static boolean isBluetoothEnabled() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            return false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
            return false;

        return bluetoothAdapter.isEnabled();
    }

    /**
     * Re-runs loadAdvertisement with service id 0, so it also returns quietly while the API client
     * is unset.
     */
    public static void refreshAdvertisement(Activity activity) {
        loadAdvertisement(activity, 0);
    }

}
