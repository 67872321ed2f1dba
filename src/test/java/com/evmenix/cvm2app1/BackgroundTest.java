/*
 * Exercises app work that runs without a screen driving it, against the stub server. That covers
 * Firebase push intents handled by MyFirebaseMessagingService, connectivity broadcasts, location
 * fixes and the advert banner. Push tests build the messaging service with each intent and run one
 * start command. They then check preferences, the local database, dialogs and started activities,
 * and validDevice asks the backend whether the stored user and token match. A delete-user push
 * shows the re-register dialog when ActivityManager reports the app's task in front. With no task,
 * or with a task but a cached process, it only sets the pref_delete_user flag for the next start.
 */
package com.evmenix.cvm2app1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmenix.cvm2app1.gcm.LocationService;
import com.evmenix.cvm2app1.gcm.MyFirebaseMessagingService;
import com.evmenix.cvm2app1.model.AdvertisementInfo;
import com.evmenix.cvm2app1.model.ResponseModel;
import com.evmenix.cvm2app1.util.GsonHelper;
import com.evmenix.cvm2app1.view.HomeActivity;
import com.evmenix.cvm2app1.view.LoginActivity;
import com.evmenix.cvm2app1.view.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import et.ethiotelecom.mobilebooking.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import stubserver.StubServer;

/** Jobs that run in the background: push token and messages, connectivity, location, advert. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

    /**
     * Fetched again before each test, after TestSupport.backend has run.
     */
    private CVMMobilityApplication app;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        TestSupport.backend();
        app = CVMMobilityApplication.getInstance();
    }

    private void push(Intent intent) throws Exception {
        // startCommand passes the intent through the service's normal start path; the idle lets
        // its network and storage work finish.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        Launcher.idle(1000);
    }

    private void deleteUserPush() throws Exception {
        // A data message whose "message" extra is "deleteuser".
        push(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("message", "deleteuser"));
    }

    /** The re-register dialog, if one is showing. */
    private Dialog reRegisterDialog() {
        // Only a dialog that is still showing and carries the re-register message counts; null
        // when none does.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.dialog_custom_alert_tv_message);
            if (d.isShowing() && message != null && message.getText().toString().equals(app.getString(R.string.device_re_register))) {
                return d;
            }
        }
        return null;
    }

    /** What ValidDevice answers for the stored user and the stored token, as HomeFragment asks it. */
    private String validDevice() throws Exception {
        // -1 is the default when no user id is stored.
        long id = app.getPreferences().getLong(app.getString(R.string.USER_ID), -1);
        String json = "{\"Mobilenumber\":\"" + app.getDatabase().getUserMobileNo(id) + "\",\"DeviceId\":\""
                + app.getPreferences().getString(app.getString(R.string.device_id), "") + "\",\"DeviceType\":\"android\",\"CountryCode\":\""
                + app.getDatabase().getUserCountryCode(id) + "\"}";
        // One-element array so the anonymous callback can set the status this method returns; it
        // stays null if neither callback runs within the idle.
        final String[] status = new String[1];
        app.getNavigationService().isValidDevice(new TypedByteArray(app.getString(R.string.wsHeader), json.getBytes("utf-8")), new Callback<ResponseModel>() {
            public void success(ResponseModel model, Response response) {
                status[0] = model.getStatus();
            }

            public void failure(RetrofitError error) {
                status[0] = "failure";
            }
        });
        Launcher.idle(1000);
        return status[0];
    }

    @Test
    public void newTokenOfRegisteredUserIsSentAndAccepted() throws Exception {
        TestSupport.registeredUser("Abebe");
        push(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-2"));
        // The new token replaces the stored device id.
        assertEquals("token-2", app.getPreferences().getString(app.getString(R.string.device_id), ""));
        // The backend accepts it, so the app sent the token for the registered user.
        assertEquals("valid", validDevice());
    }

    @Test
    public void newTokenBeforeRegistrationIsOnlyStored() throws Exception {
        long id = TestSupport.registeredUser("Abebe");
        // Without USER_ID the app sees no registered user when the token arrives.
        app.getPreferences().edit().remove(app.getString(R.string.USER_ID)).commit();
        push(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-3"));
        assertEquals("token-3", app.getPreferences().getString(app.getString(R.string.device_id), ""));
        // The user id is restored only so validDevice can build its request.
        app.setLongPreference(app.getString(R.string.USER_ID), id);
        assertEquals("invalid", validDevice()); // the backend still holds the old token
    }

    @Test
    public void deleteUserPushWithAppOpenEndsOnLoginWithDataCleared() throws Exception {
        TestSupport.registeredUser("Abebe");
        // The device id is removed before the push; the last assertion shows it stored again after
        // the flow.
        app.getPreferences().edit().remove(app.getString(R.string.device_id)).commit();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Launcher.idle(1000);
        // A running task with HomeActivity on top makes the app count as open when the push
        // arrives.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(home, HomeActivity.class);
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        deleteUserPush();
        // Confirming the re-register dialog starts LoginActivity and clears the stored user.
        reRegisterDialog().findViewById(R.id.dialog_custom_alert_btn_1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1, app.getPreferences().getLong(app.getString(R.string.USER_ID), -1));
        // The users table is emptied as well as the user id preference.
        assertEquals(0, app.getDatabase().getAllUsers().getCount());
        assertEquals(TestSupport.deviceToken(), app.getPreferences().getString(app.getString(R.string.device_id), ""));
    }

    @Test
    public void deleteUserPushWithAppClosedShowsDialogAtNextStart() throws Exception {
        TestSupport.registeredUser("Abebe");
        deleteUserPush();
        // With no running task set up the app counts as closed, so the push only sets the flag.
        assertEquals("true", app.getPreferences().getString(app.getString(R.string.pref_delete_user), ""));
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The next HomeActivity start shows the dialog and resets the flag to "false".
        assertNotNull(reRegisterDialog());
        assertEquals("false", app.getPreferences().getString(app.getString(R.string.pref_delete_user), ""));

        // In the background the app's task is still listed, but its process is not in front.
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, HomeActivity.class);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        // IMPORTANCE_CACHED marks the process as not in front even though its task is listed.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        deleteUserPush();
        assertEquals("true", app.getPreferences().getString(app.getString(R.string.pref_delete_user), ""));
    }

    @Test
    public void connectivityBackWithoutApiServiceReloadsOptions() throws Exception {
        Launcher.idle(1000);
        // Without an api service the app has to build one when connectivity returns.
        app.setApiService(null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Launcher.idle(1000);
        // A disconnected broadcast leaves the service unset.
        assertNull(app.getApiService());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Launcher.idle(1000);
        // Once the network is connected, the broadcast gives the app an api service again.
        assertNotNull(app.getApiService());
    }

    @Test
    public void firstLocationFixLandsInPreferences() throws Exception {
        // Location permission and an enabled GPS provider are set before the splash screen starts
        // the location service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent started = shadowOf(splash).getNextStartedService();
        // The first service the splash screen starts is LocationService.
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        Launcher.idle(1000);
        service.destroy(); // the IntentService stops once onHandleIntent has returned
        fix(lm, 0, 0);
        // A fix at 0, 0 is not stored.
        assertEquals("", app.getPreferences().getString(app.getString(R.string.pref_latitude), ""));
        fix(lm, 9.0, 38.75);
        fix(lm, 8.54, 39.269);
        // Both later fixes are non-zero, but the preferences keep the first one, 9.0 and 38.75.
        assertEquals("9.0", app.getPreferences().getString(app.getString(R.string.pref_latitude), ""));
        assertEquals("38.75", app.getPreferences().getString(app.getString(R.string.pref_longitude), ""));
    }

    private static void fix(LocationManager lm, double lat, double lng) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(lm).simulateLocation(fix);
        // Lets the location callback run before the preferences are read.
        Launcher.idle(300);
    }

    @Test
    public void bannerShowsTheBackendsAdvert() throws Exception {
        TestSupport.registeredUser("Abebe");
        Launcher.idle(1000);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Launcher.idle(1000);
        // Opens My appointments from the left menu; the banner is read from that screen once it
        // has loaded.
        home.findViewById(R.id.fragment_left_menu_rel_my_appintments).performClick();
        Launcher.idle(2000);
        ImageView banner = home.findViewById(R.id.activity_base_adv3_img);
        Bitmap shown = ((BitmapDrawable) banner.getDrawable()).getBitmap();
        // The path is resolved against the working directory the tests run in.
        Bitmap advert = BitmapFactory.decodeStream(new java.io.FileInputStream("stubs/server/advert.png"));
        // Pixel-for-pixel comparison with the advert image; native graphics mode gives decoded
        // bitmaps real pixels to compare.
        assertTrue(advert.sameAs(shown));

        // The app's Gson reads back the Base64 form it writes for image bytes.
        AdvertisementInfo info = new AdvertisementInfo();
        info.setAd_Image(new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3},
                GsonHelper.gson.fromJson(GsonHelper.gson.toJson(info), AdvertisementInfo.class).getAd_Image());
    }
}
