/*
 * Launch screen that first checks for root with RootBeer; on a rooted device it shows only an
 * alert whose button exits the process. Otherwise it starts the location service, and another
 * service when automatic arrival detection is on. On each resume it fetches server options when
 * online and builds the shared API client from them. After a two-second delay it removes old local
 * rows and opens login, phone verification or home. When offline, or when the fetch fails, it
 * skips configuration and goes straight to the delay.
 */
package com.evmenix.cvm2app1.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.scottyab.rootbeer.RootBeer;
import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.MyService;
import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.gcm.LocationService;
import com.evmenix.cvm2app1.model.OptionForMobileAppModel;
import com.evmenix.cvm2app1.retrofit.ApiErrorHandler;
import com.evmenix.cvm2app1.retrofit.BasicAuthInterceptor;
import com.evmenix.cvm2app1.retrofit.RetrofitInterface;

import et.ethiotelecom.mobilebooking.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Launch screen for app. Refuses to run on rooted devices, loads the options for the mobile app and then opens the next screen
 */
public class SplashActivity extends BaseActivity {

    private static final String logTag = SplashActivity.class.getCanonicalName();
    private BroadcastReceiver registrationReceiver;

    /**
     * Set once in onCreate and read in onResume to choose between the alert and the normal start.
     */
    boolean isRooted=false;



    /**
     * Fetches the options for the mobile app, configures the API client and then continues to the next screen
     */
    private void fetchOptionsForMobileApp() {
        try {

            // The request body is an empty UTF-8 byte array with the wsHeader string as its MIME
            // type; getBytes with a charset name is what declares UnsupportedEncodingException.
            TypedByteArray typedByteArray = new TypedByteArray(getString(R.string.wsHeader), "".getBytes("utf-8"));
            CVMMobilityApplication.getInstance().getNavigationService().getOptionForMobileApp(typedByteArray, new Callback<OptionForMobileAppModel>() {
                @Override
                public void success(OptionForMobileAppModel optionForMobileAppModel, Response response) {
                    // APP Switching
                    int verificationType = Integer.parseInt(optionForMobileAppModel.getData().getVerificationType());
                    // Both values arrive as strings and go through Integer.parseInt, so a
                    // non-numeric value throws inside this callback.
                    int groupAppointment = Integer.parseInt(optionForMobileAppModel.getData().getGroupServices());

                    //Set timeout for data call
                    OkHttpClient client = new OkHttpClient();
                    // The 15-second read and connect timeouts apply to every call made through the
                    // client built here.
                    client.setReadTimeout(15, TimeUnit.SECONDS);
                    client.setConnectTimeout(15, TimeUnit.SECONDS);
                    String serverUrl=optionForMobileAppModel.getData().getCvmServerUrl();
                    RestAdapter.Builder adapterBuilder = new RestAdapter.Builder()
                            .setClient(new OkClient(client))
                            .setErrorHandler(new ApiErrorHandler(getApplicationContext()))
                            .setLogLevel(RestAdapter.LogLevel.BASIC)
                            .setEndpoint(serverUrl);

                    // Basic authentication is attached only when the server URL starts with https;
                    // plain http requests are sent without it.
                    if(serverUrl.startsWith("https"))
                    {
                        adapterBuilder.setRequestInterceptor(new BasicAuthInterceptor(getString(R.string.username), getString(R.string.password)));
                    }
                    RestAdapter restAdapter= adapterBuilder.build();

                    RetrofitInterface apiService=restAdapter.create(RetrofitInterface.class);
                    // The client is stored on the application singleton, where other screens, such
                    // as NavigationDrawerActivity, get their API service.
                    CVMMobilityApplication.getInstance().setApiService(apiService);
                    CVMMobilityApplication.getInstance().setVerificationType(verificationType);
                    CVMMobilityApplication.getInstance().setGroupServices(groupAppointment);
                    // The delay starts only after configuration, so the next screen opens with
                    // this client already set.
                    new SplashDelayTask().execute();
                }

                @Override
                public void failure(RetrofitError error) {

                    // A failed fetch still moves on, leaving any API settings the application
                    // already holds unchanged.
                    new SplashDelayTask().execute();
                }
            });

        } catch (
                UnsupportedEncodingException e
                )

        {
            e.printStackTrace();
        }

    }

    /**
     * Task to delay splash screen, clean up old data in the database and then switch to next screen after check
     */
    private class SplashDelayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Sleeps on a background thread for two seconds, not on the UI thread.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The cursor is opened before the cleanup and closed at the end; only its row count is
            // used.
            Cursor users = CVMMobilityApplication.getInstance().getDatabase().getAllUsers();
            //remove old data
            CVMMobilityApplication.getInstance().getDatabase().deleteAppointmentsBefore("date('now','-2 day')");
            CVMMobilityApplication.getInstance().getDatabase().deleteTicketsBefore("date('now','-1 day')");
            String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
            // Feedback is cut off at today's date in dd/MM/yyyy, the pattern insertFeedback stores
            // in NavigationDrawerActivity.
            CVMMobilityApplication.getInstance().getDatabase().deleteFeedbackBefore(today);
            // Any stored user leads to home; an empty table or a null cursor leads to login or
            // verification.
            if (users != null && users.getCount() > 0) {

                openNextScreen(1);

            } else
            {
                openNextScreen(0);
            }
            if (users != null) users.close();


        }


    }

    /**
     * Open next screen i.e. either Home or Login Screen depending upon condition
     *
     * @param screenCondition condition to decide screen: 0 opens login or phone number verification, otherwise home
     */
    private void openNextScreen(int screenCondition) {
        // A second start (the splash was resumed again) finds the next screen already opened.
        if (isFinishing()) {
            return;
        }
        Intent mIntent;
        // The value is 0 only when no user row was found.
        if (screenCondition == 0) {
            //Open Login Screen
            if (CVMMobilityApplication.getInstance().getPreferences().getString(getString(R.string.Bundle_Name), "")//name
                    .equalsIgnoreCase("")) {
                // With no saved name, the login screen opens.
                mIntent = new Intent(SplashActivity.this, LoginActivity.class);

            } else {
                // With a saved name, verification opens and receives that name and the saved
                // language index, which defaults to 0.
                mIntent = new Intent(SplashActivity.this, PhoneNumberVerificationActivity.class);

                mIntent.putExtra(getString(R.string.Bundle_Name), CVMMobilityApplication.getInstance().getPreferences().getString(getString(R.string.Bundle_Name), ""));
                mIntent.putExtra(getString(R.string.Bundle_Language), CVMMobilityApplication.getInstance().getPreferences().getInt(getString(R.string.Bundle_Language), 0));


            }

        } else {
            //Open home
            mIntent = new Intent(SplashActivity.this, HomeActivity.class);

        }


        // finish removes the splash, so back from the next screen does not return here.
        startActivity(mIntent);
        //killing current screen
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, logTag + " ^^^^^^^^^^^^^^^^^^^^  OnCreate  ^^^^^^^^^^^^^^^^^^^^");
        RootBeer rootBeer = new RootBeer(this);

            // On a rooted device, no layout is set and no service is started, leaving onResume to
            // show the alert.
            isRooted = rootBeer.isRooted();
          if(!isRooted) {

              setContentView(R.layout.activity_splash);


              startService(new Intent(this, LocationService.class));
              // The second service starts only when the application reports automatic arrival
              // detection as on.
              if (CVMMobilityApplication.getInstance().isAutoDetectArrival()) {
                  startService(new Intent(this, MyService.class));
              }
          }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(logTag, logTag + " ^^^^^^^^^^^^^^^^^^^^  OnDestroy  ^^^^^^^^^^^^^^^^^^^^");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, logTag + " ^^^^^^^^^^^^^^^^^^^^  OnPause  ^^^^^^^^^^^^^^^^^^^^");

        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                registrationReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(logTag, logTag + " ^^^^^^^^^^^^^^^^^^^^  OnRestart  ^^^^^^^^^^^^^^^^^^^^");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, logTag + " ^^^^^^^^^^^^^^^^^^^^  OnResume  ^^^^^^^^^^^^^^^^^^^^");

        if(isRooted) {

            new android.app.AlertDialog.Builder(this).setTitle("Can't Open")
                    .setMessage("Application won't run in rooted device!")
                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // System.exit ends the whole process, not just this activity.
                            System.exit(1);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }


            else {
            // When offline, configuration is skipped and the delay starts at once, so the next
            // screen uses whatever API settings the application already holds.
            if (AppUtils.checkNetworkWithSettings(this, false, false))
            {
                fetchOptionsForMobileApp();
            } else {
                new SplashDelayTask().execute();
            }
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    registrationReceiver, new IntentFilter("registrationComplete"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(logTag, logTag + " ^^^^^^^^^^^^^^^^^^^^  OnStart  ^^^^^^^^^^^^^^^^^^^^");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(logTag, logTag + " ^^^^^^^^^^^^^^^^^^^^  OnStop  ^^^^^^^^^^^^^^^^^^^^");
    }


}
