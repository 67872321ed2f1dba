/*
 * Handles Firebase Cloud Messaging token changes and data messages. onNewToken stores the token
 * under the device_id preference. When a user id is stored, it calls sendTokenToServer, which
 * posts the JSON from buildTokenJson through the navigation service and records whether that
 * succeeded. onMessageReceived reacts only to a "deleteuser" message: in the foreground it
 * broadcasts "unregister", otherwise it stores a flag in preferences. isAppInForeground makes that
 * choice.
 */
package com.evmenix.cvm2app1.gcm;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.model.ResponseModel;

import et.ethiotelecom.mobilebooking.R;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Posts the current token and records the outcome as the boolean "sentTokenToServer" in the
     * default shared preferences. The flag is true only when the reply status equals "success"
     * ignoring case. Any other status, or a transport failure, sets it to false.
     */
    private void sendTokenToServer() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String jsonString = buildTokenJson();

        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run. The mime type of the body comes from the wsHeader string resource.
            TypedByteArray byteArray = new TypedByteArray(getString(R.string.wsHeader), jsonString.getBytes("utf-8"));

            CVMMobilityApplication.getInstance().getNavigationService().updateDeviceId(byteArray, new Callback<ResponseModel>() {
                @Override
                public void success(ResponseModel responseModel, Response response) {

                    if (responseModel.getStatus().equalsIgnoreCase("success"))
                        preferences.edit().putBoolean("sentTokenToServer", true).apply();
                    else
                        preferences.edit().putBoolean("sentTokenToServer", false).apply();
                }

                @Override
                public void failure(RetrofitError error) {
                    preferences.edit().putBoolean("sentTokenToServer", false).apply();
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the body from the stored user id (default -1), the mobile number and country code the
     * database returns for that id, the stored token (default "") and the fixed type "android".
     * Putting a null value into a JSONObject leaves that key out, so a missing number or country
     * code is simply absent from the body.
     */
    private String buildTokenJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            long userId = CVMMobilityApplication.getInstance().getPreferences().getLong(getString(R.string.USER_ID), -1);
            String mobileNo = CVMMobilityApplication.getInstance().getDatabase().getUserMobileNo(userId);
            String countryCode = CVMMobilityApplication.getInstance().getDatabase().getUserCountryCode(userId);

            jsonObject.put("Mobilenumber", mobileNo);
            jsonObject.put("DeviceId", CVMMobilityApplication.getInstance().getPreferences().getString(getString(R.string.device_id), ""));
            jsonObject.put("DeviceType", "android");
            jsonObject.put("CountryCode", countryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> params = remoteMessage.getData();
            // The data map becomes a JSONObject so getString can read "message". A message without
            // that key throws JSONException, which the empty catch swallows, so such messages do
            // nothing.
            JSONObject object = new JSONObject(params);
            String jsonMessage = object.getString("message");

            // The match is case-insensitive after trimming, so " DeleteUser " counts. Outside the
            // foreground, the string "true" is stored under pref_delete_user instead of
            // broadcasting.
            if(jsonMessage != null && jsonMessage.trim().equalsIgnoreCase("deleteuser")){
                if(isAppInForeground(getApplicationContext()))
                    sendBroadcast(new Intent("unregister"));
                else{
                    CVMMobilityApplication.getInstance().setStringPreference(getString(R.string.pref_delete_user), "true");
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package,
     * and asks whether this process is in the foreground: from Android 5 the task list holds the
     * app's own tasks even while it is in the background.
     */
    public boolean isAppInForeground(Context context) {
        Log.v("In Package", "");
        ActivityManager mngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);
        // With the app closed the list holds none of its tasks and may be empty.
        if (taskList.isEmpty())
            return false;

        ComponentName componentInfo = taskList.get(0).topActivity;
        // getMyMemoryState fills this object with this process's state. Both checks must pass, so
        // a matching top activity in a process whose importance is not IMPORTANCE_FOREGROUND still
        // gives false.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        if (componentInfo.getPackageName().equals(context.getPackageName())
                && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true;
        }

        return false;
    }

    @Override
    public void onNewToken(String token) {

        Log.e("NEW_TOKEN", token);

        CVMMobilityApplication.getInstance().setStringPreference(getString(R.string.device_id), token);

        String userIdKey = getString(R.string.USER_ID);

        // A stored id of 0 or more means a user id has been saved, because -1 is the default.
        // Without one, the token is only kept locally and no request is sent.
        if(CVMMobilityApplication.getInstance().getPreferences().getLong(userIdKey, -1) >= 0L)
            sendTokenToServer();
    }
}
