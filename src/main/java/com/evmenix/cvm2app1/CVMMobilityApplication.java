/*
 * Process-wide singleton that owns the local database, the preferences, a shared OkHttp client and
 * two Retrofit services. On start-up it builds a navigation service from a URL in the resources.
 * loadAppOptions uses that service to fetch options that give the verification type, the service
 * grouping and the URL of the main API server; only then is apiService built, and it in turn
 * fetches the appointment settings. Other classes reach all of this through getInstance, so
 * apiService stays null until the options request succeeds and becomes null again when that
 * request fails. On a rooted device onCreate returns early, leaving the database, the preferences
 * and both services null.
 */
package com.evmenix.cvm2app1;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.squareup.okhttp.OkHttpClient;
import com.evmenix.cvm2app1.database.CvmDatabaseHelper;
import com.evmenix.cvm2app1.model.AppointmentSettingsX;
import com.evmenix.cvm2app1.model.Branch;
import com.evmenix.cvm2app1.model.GetAppointmentSettingsModel;
import com.evmenix.cvm2app1.model.OptionForMobileAppModel;
import com.evmenix.cvm2app1.retrofit.ApiErrorHandler;
import com.evmenix.cvm2app1.retrofit.BasicAuthInterceptor;
import com.evmenix.cvm2app1.retrofit.RetrofitInterface;
import com.evmenix.cvm2app1.util.ConnectivityReceiver;
import com.evmenix.cvm2app1.util.GsonHelper;

import et.ethiotelecom.mobilebooking.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

public class CVMMobilityApplication extends Application {

    /**
     * Set in onCreate; MyService and AlarmReceiver read the database, preferences and services
     * through it.
     */
    private static CVMMobilityApplication instance;
    private CvmDatabaseHelper database;
    private SharedPreferences preferences;
    private RetrofitInterface navigationService;
    /**
     * Callers check this for null before sending requests; it is set only by a successful options
     * response or by setApiService.
     */
    private RetrofitInterface apiService = null;
    private OkHttpClient httpClient;
    /**
     * Set by MyService when the beacon's branch id is found in the nearest-branches list.
     */
    public Branch branch;
    /**
     * Filled only when the settings call returns code 0; MyService treats null as check-in not
     * required.
     */
    public AppointmentSettingsX appointmentSettings;
    /**
     * Stays -1 until the options response or setVerificationType supplies a value, and so does
     * groupServices.
     */
    private int verificationType = -1;
    private int groupServices = -1;
    private boolean suppressNotifications = false;
    private boolean serviceEnabled = true;
    private boolean monitoringEnabled = true;

    public synchronized static CVMMobilityApplication getInstance(){
        return instance;
    }

    /**
     * loadAppOptions passes branch 0 and a null model. org.json removes a key that is put with a
     * null value, so that body comes out as {"BranchID":0}.
     */
    private String buildSettingsRequest(long branchId, GetAppointmentSettingsModel model) {
        JSONObject Json = new JSONObject();
        try {
            Json.put("BranchID", branchId);
            Json.put("AppointmentSettings", model);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Json.toString();
    }

    public void setVerificationType(int verificationType) {
        this.verificationType = verificationType;
    }

    public void setApiService(RetrofitInterface apiService) {
        this.apiService = apiService;
    }

    /**
     * Each preference setter writes one key and saves it with apply, which does not wait for the
     * disk write. These setters throw a NullPointerException when onCreate returned early on a
     * rooted device, because preferences is then null.
     */
    public void setIntPreference(String key, int value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void setLongPreference(String key, long value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void setStringPreference(String key, String value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void setBooleanPreference(String key, boolean value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void setSuppressNotifications(boolean suppressNotifications) {
        this.suppressNotifications = suppressNotifications;
    }

    public void setGroupServices(int groupServices) {
        this.groupServices = groupServices;
    }

    public void setServiceEnabled(boolean serviceEnabled) {
        this.serviceEnabled = serviceEnabled;
    }

    public boolean isSuppressNotifications() {
        return suppressNotifications;
    }

    public void setMonitoringEnabled(boolean monitoringEnabled) {
        this.monitoringEnabled = monitoringEnabled;
    }

    public boolean isServiceEnabled() {
        return serviceEnabled;
    }

    public int getVerificationType() {
        return verificationType;
    }

    public int getGroupServices() {
        return groupServices;
    }

    public RetrofitInterface getApiService() {
        return apiService;
    }

    public RetrofitInterface getNavigationService() {
        return navigationService;
    }

    public CvmDatabaseHelper getDatabase() {
        return database;
    }

    /**
     * Runs two chained asynchronous calls: the options call on the navigation service and then,
     * inside its success callback, the settings call on the newly built apiService. Each run
     * rebuilds apiService from the latest options, so a later run replaces the earlier service.
     */
    public void loadAppOptions() {
        try {
            TypedByteArray body;
            body = new TypedByteArray(this.getString(R.string.wsHeader), "".getBytes("utf-8"));
            navigationService.getOptionForMobileApp(body, new Callback<OptionForMobileAppModel>() {
                @Override
                public void success(OptionForMobileAppModel optionForMobileAppModel, Response response) {
                    // Integer.parseInt throws a NumberFormatException on a missing or non-numeric
                    // value, and nothing in this callback catches it; in that case apiService is
                    // not rebuilt.
                    verificationType = Integer.parseInt(optionForMobileAppModel.getData().getVerificationType());
                    groupServices = Integer.parseInt(optionForMobileAppModel.getData().getGroupServices());

                    String apiServerUrl = optionForMobileAppModel.getData().getCvmServerUrl();
                    // Unlike the navigation adapter, this one uses GsonHelper.gson as its
                    // converter, so replies from the main server are parsed with those Gson
                    // settings.
                    RestAdapter.Builder builder = new RestAdapter.Builder()
                            .setClient(new OkClient(httpClient))
                            .setConverter(new GsonConverter(GsonHelper.gson))
                            .setErrorHandler(new ApiErrorHandler(getApplicationContext()))
                            .setLogLevel(RestAdapter.LogLevel.BASIC)
                            .setEndpoint(apiServerUrl);

                    // Only an https endpoint gets the basic-auth interceptor built from the
                    // username and password string resources; an http endpoint sends no
                    // credentials.
                    if (apiServerUrl.startsWith("https")) {
                        builder = builder.setRequestInterceptor(new BasicAuthInterceptor(getString(R.string.username), getString(R.string.password)));
                    }
                    RestAdapter adapter = builder.build();
                    // From here on apiService is non-null, which fetchNearestBranches,
                    // fetchCustomerAppointments and the check-in call require before they send
                    // anything.
                    apiService = adapter.create(RetrofitInterface.class);

                    try {
                        String request = buildSettingsRequest(0, null);
                        TypedByteArray body = new TypedByteArray(getString(R.string.wsHeader), request.getBytes("utf-8"));

                        apiService.getAppointmentSettings(body, new Callback<GetAppointmentSettingsModel>() {
                            @Override
                            public void success(GetAppointmentSettingsModel model, Response response) {
                                if (model != null) {
                                    // Any code other than 0 leaves appointmentSettings as it was.
                                    if (model.getGetAppointmentSettingsResult().getCode() == 0) {
                                        appointmentSettings = model.getAppointmentSettings().getSettings();
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Callers skip their requests from now on, until a later loadAppOptions
                    // succeeds.
                    apiService = null;
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean isAutoDetectArrival() {
        SharedPreferences prefs = getPreferences();
        // Arrival detection counts as on when the user has never set this preference.
        return prefs.getBoolean(getString(R.string.autoDetectArrival), true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the root check, so getInstance returns this object even on a rooted
        // device, whose other fields then stay null.
        instance = this;

        // skip the rest of the setup on a rooted device
        if (new com.scottyab.rootbeer.RootBeer(this).isRooted()){
            return;
        }

        database = new CvmDatabaseHelper(this);
        try {
            // An IOException here is only printed, and openDatabase runs either way.
            database.createTablesIfMissing();
        } catch (IOException e) {
            e.printStackTrace();
        }
        database.openDatabase();
        // One private preferences file, named after the app_name string.
        preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        httpClient = new OkHttpClient();
        // Both adapters share this client, so the 15-second read and connect timeouts apply to
        // both services.
        httpClient.setReadTimeout(15L, TimeUnit.SECONDS);
        httpClient.setConnectTimeout(15L, TimeUnit.SECONDS);

        String navigationServerUrl = getString(R.string.navigation_server_base_url);
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setClient(new OkClient(httpClient))
                .setErrorHandler(new ApiErrorHandler(getApplicationContext()))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(navigationServerUrl);

        // The same https rule as for the API server decides whether basic auth is added.
        if (navigationServerUrl.startsWith("https")) {
            builder = builder.setRequestInterceptor(new BasicAuthInterceptor(getString(R.string.username), getString(R.string.password)));
        }
        RestAdapter adapter = builder.build();
        navigationService = adapter.create(RetrofitInterface.class);

        // Must come after the navigation service and the HTTP client are built, because
        // loadAppOptions uses both.
        loadAppOptions();
        // Reloads the options when the network comes back; this broadcast reaches only receivers
        // registered at run time.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The null check covers the rooted-device path, where no database was ever created.
        if (database != null) {
            database.close();
        }
    }

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            }
        }
    };
}
