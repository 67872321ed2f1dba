/*
 * Handles the broadcasts sent by the action buttons of the arrival notification that MyService
 * posts under id 8018. Each broadcast first removes that notification and then branches on the
 * intent action. The check-in action sends the signed-in user's phone number and MyService's
 * current branch id to the check-in web call, and shows the result as a toast. The cancel action
 * sets MyService's daily-pending flag, which holds back further notifications for the same branch
 * on the same day.
 */
package com.evmenix.cvm2app1;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.evmenix.cvm2app1.database.CvmDatabaseHelper;
import com.evmenix.cvm2app1.model.CheckInAppointmentModel;
import com.evmenix.cvm2app1.retrofit.RetrofitInterface;
import com.evmenix.cvm2app1.util.AppUtils;

import et.ethiotelecom.mobilebooking.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Builds the check-in request body from three fixed keys. The only caller passes an empty
     * customer id, so the mobile number is the only user-specific value.
     */
    private String buildCheckInRequest(int branchId, String custId, String phoneWithCode) {
        JSONObject Json = new JSONObject();
        try {
            Json.put("BranchIDIn", branchId);
            Json.put("CustomerIDIn", custId);
            Json.put("CustomerMobileNoIn", phoneWithCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Json.toString();
    }

    /**
     * Reads the saved user id from preferences (-1 when none is saved) and looks up that user's
     * phone number with country code in the local database. It sends that number together with the
     * branch id MyService took from the beacon. Nothing is sent while the application has no API
     * service, which is the case until the options request has succeeded. Any exception while the
     * request is built, including the one thrown when MyService has no instance, is printed and
     * dropped.
     */
    private void callCheckInAppointment(final Context context) {
        RetrofitInterface apiService = CVMMobilityApplication.getInstance().getApiService();
        if (apiService != null) {
            try {

                SharedPreferences preferences = CVMMobilityApplication.getInstance().getPreferences();
                CvmDatabaseHelper database = CVMMobilityApplication.getInstance().getDatabase();
                long userId = preferences.getLong(context.getString(R.string.USER_ID), -1);
                String customerMobileNo = database.getUserPhoneWithCode(userId);
                int branchId = MyService.getInstance().getBranchId();
                String request = buildCheckInRequest(branchId, "", customerMobileNo);
                // The wsHeader string is the MIME type of the raw UTF-8 body; Retrofit runs the
                // callback later, after this method has returned.
                apiService.checkInAppointment(new TypedByteArray(context.getString(R.string.wsHeader), request.getBytes("utf-8")), new Callback<CheckInAppointmentModel>() {
                    @Override
                    public void success(CheckInAppointmentModel checkInAppointmentModel, Response response) {
                        if (checkInAppointmentModel != null) {
                            String message = "Check in succeeded";
                            int code = checkInAppointmentModel.getCheckInAppointmentResult().getCode();
                            // A result code of 0 keeps the success text; any other code is turned
                            // into a user message by AppUtils.errorMessage.
                            if (code != 0) {
                                message = AppUtils.errorMessage(context, code);
                            }

                            Log.e("CallCheckInAppointment", message);
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id MyService passes to notify, so the notification goes away whichever
        // button was pressed.
        notificationManager.cancel(8018);

        if ("GET_TICKET_ACTION".equals(action)) {
            Log.e("AlarmReceiver", "Pressed get ticket");

        } else if ("CHECK_IN_ACTION".equals(action)) {
            Log.e("AlarmReceiver", "Pressed check in");
            callCheckInAppointment(context);

        } else if ("CANCEL_ACTION".equals(action)) {
            Log.e("AlarmReceiver", "Pressed ignore");
            // While this flag is set, MyService.isSameDay compares dates, so fetchNearestBranches
            // drops repeat notifications for the same branch for the rest of the day;
            // showNotification clears the flag again.
            MyService.getInstance().setDailyNotificationPending(true);
        }
    }
}
