/*
 * Drives registration from the launcher against the stub backend through its three verification
 * types. Type 1 confirms the number in a dialog and then checks a one-time code, type 2 shows a
 * captcha image with the code entry, and type 0 accepts the number without a code. Helpers chain
 * the screens: splash starts the launcher and follows it to the expected activity, submitNumber
 * and submitCode fill the fragments found by tag, and onlyUser checks the single stored user
 * against the USER_ID preference. Other tests cover refused input, wrong codes, change of number
 * from the drawer, replies arriving after the screen is gone, recreation and the kept language.
 */
package com.evmenix.cvm2app1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evmenix.cvm2app1.database.CvmDatabaseHelper;
import com.evmenix.cvm2app1.fragment.PhoneNumberFragment;
import com.evmenix.cvm2app1.fragment.VerifyPhoneNumberFragment;
import com.evmenix.cvm2app1.model.UserModel;
import com.evmenix.cvm2app1.view.HomeActivity;
import com.evmenix.cvm2app1.view.LoginActivity;
import com.evmenix.cvm2app1.view.PhoneNumberVerificationActivity;
import com.evmenix.cvm2app1.view.SplashActivity;

import et.ethiotelecom.mobilebooking.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Issue 5: first start, registration and change of number, from the launcher against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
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

    @Test
    public void registersThroughEachVerificationTypeAndLandsHome() throws Exception {
        // Every pass clears users and preferences first so the splash routes to login again; the
        // order 1, 2, 0 covers the confirmation dialog, the captcha and the no-code paths.
        for (int type : new int[] {1, 2, 0}) {
            app.getDatabase().deleteAllUsers();
            app.getPreferences().edit().clear().commit();
            StubServer.setVerificationType(type);
            Activity login = splash(LoginActivity.class);
            ((EditText) login.findViewById(R.id.activity_login_edt_name)).setText("Abebe " + type);
            ((Spinner) login.findViewById(R.id.activity_login_spn_language)).setSelection(1);
            // Lets the spinner's selection callback run before Next is pressed.
            Launcher.idle(100);
            login.findViewById(R.id.activity_login_btn_next).performClick();
            Activity phone = next(PhoneNumberVerificationActivity.class);
            // Country index 1 with a number ending in the type digit, so each pass stores a
            // distinct number; index 1 is expected to store country code 254.
            submitNumber(phone, 1, "71100000" + type, type);
            if (type == 2) {
                ImageView captcha = view(phone, VerifyPhoneNumberFragment.class).findViewById(R.id.activity_phone_number_img_captcha);
                assertEquals(View.VISIBLE, captcha.getVisibility());
                assertNotNull(captcha.getDrawable());
            }
            if (type != 0) {
                // The stub hands out the last code it generated, so the correct code is entered
                // for types 1 and 2.
                submitCode(phone, StubServer.lastOneTimeCode());
            }
            next(HomeActivity.class);
            UserModel user = onlyUser();
            assertEquals("Abebe " + type, user.getUserName());
            assertEquals("71100000" + type, user.getPhoneNumber());
            // Language spinner position 1 is stored as the string "1".
            assertEquals("254", user.getCountryCode());
            assertEquals("1", user.getLanguage());
        }
    }

    @Test
    public void wrongCodeShowsTheCodesErrorAndStays() throws Exception {
        StubServer.setVerificationType(1);
        Activity login = splash(LoginActivity.class);
        ((EditText) login.findViewById(R.id.activity_login_edt_name)).setText("Abebe");
        login.findViewById(R.id.activity_login_btn_next).performClick();
        Activity phone = next(PhoneNumberVerificationActivity.class);
        submitNumber(phone, 0, TestSupport.PHONE, 1);
        submitCode(phone, "wrong");
        // A wrong code under type 1 raises the OTP error alert and the screen stays.
        assertEquals(phone.getString(R.string.otp_error), alertMessage());
        // The name is kept but nobody is stored: the splash now goes straight to the phone screen.
        StubServer.setVerificationType(2);
        // After that failure the splash goes straight to the phone screen; under type 2 a wrong
        // code gets the captcha error instead.
        phone = splash(PhoneNumberVerificationActivity.class);
        submitNumber(phone, 0, TestSupport.PHONE, 2);
        submitCode(phone, "wrong");
        assertEquals(phone.getString(R.string.captcha_error), alertMessage());
        // Neither failure starts another screen or stores a user.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, app.getDatabase().getAllUsers().getCount());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_edt_name)).setText("   ");
        login.findViewById(R.id.activity_login_btn_next).performClick();
        // A name of only spaces counts as empty: the required-fields alert shows, no screen starts
        // and no name is saved to preferences.
        assertEquals(login.getString(R.string.message_required_fields), alertMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", app.getPreferences().getString(app.getString(R.string.Bundle_Name), ""));
    }

    @Test
    public void changeOfNumberFromTheMenuLeavesOnlyTheNewUser() throws Exception {
        TestSupport.registeredUser("Abebe");
        // The second pass starts from the user left by the first, so the splash goes to home again
        // and the change replaces that user.
        for (int type : new int[] {1, 0}) {
            StubServer.setVerificationType(type);
            Activity home = splash(HomeActivity.class);
            // An appointment is stored before each change so the test can see that changing number
            // clears appointments.
            app.getDatabase().insertAppointment("A1", "Bole", "New SIM card", "2030-01-01", "10:00");
            home.findViewById(R.id.fragment_left_menu_rel_change_number).performClick();
            // Button 2 of the confirmation dialog goes ahead, and the number form then appears
            // inside the home activity.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_alert_btn_2).performClick();
            Launcher.idle(300);
            // Country index 2 is expected to store code 253.
            submitNumber(home, 2, "77200000" + type, type);
            if (type != 0) {
                submitCode(home, StubServer.lastOneTimeCode());
            }
            next(HomeActivity.class);
            UserModel user = onlyUser();
            assertEquals("Abebe", user.getUserName());
            assertEquals("77200000" + type, user.getPhoneNumber());
            assertEquals("253", user.getCountryCode());
            assertEquals(0, app.getDatabase().getAllAppointments().getCount());
        }
    }

    @Test
    public void repliesArrivingAfterTheScreenWasLeftChangeNothing() throws Exception {
        // For type 0 the number fragment is removed right after Next, before the reply arrives.
        // For type 2 the code is sent and the back stack is popped at once. In both cases the late
        // reply must neither start a screen nor store a user.
        for (int type : new int[] {0, 2}) {
            app.getPreferences().edit().clear().commit();
            StubServer.setVerificationType(type);
            Activity login = splash(LoginActivity.class);
            ((EditText) login.findViewById(R.id.activity_login_edt_name)).setText("Abebe");
            login.findViewById(R.id.activity_login_btn_next).performClick();
            Activity phone = next(PhoneNumberVerificationActivity.class);
            View screen = view(phone, PhoneNumberFragment.class);
            ((EditText) screen.findViewById(R.id.activity_phone_number_edt_mobile)).setText(TestSupport.PHONE);
            screen.findViewById(R.id.activity_phone_number_btn_next).performClick();
            if (type == 2) {
                Launcher.idle(500);
                screen = view(phone, VerifyPhoneNumberFragment.class);
                ((EditText) screen.findViewById(R.id.activity_verify_phone_number_edt_code)).setText(StubServer.lastOneTimeCode());
                screen.findViewById(R.id.activity_phone_number_btn_next).performClick();
                phone.getFragmentManager().popBackStackImmediate(); // back to the number before the answer
            } else {
                // The removal is executed at once, so the fragment is gone before any idle lets
                // the reply through.
                phone.getFragmentManager().beginTransaction()
                        .remove(phone.getFragmentManager().findFragmentByTag(PhoneNumberFragment.class.getSimpleName())).commit();
                phone.getFragmentManager().executePendingTransactions();
            }
            Launcher.idle(1000);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(0, app.getDatabase().getAllUsers().getCount());
        }
    }

    @Test
    public void phoneScreenRecreatedShowsOneNumberForm() throws Exception {
        Intent intent = new Intent(app, PhoneNumberVerificationActivity.class)
                .putExtra(app.getString(R.string.Bundle_Name), "Abebe").putExtra(app.getString(R.string.Bundle_Language), 0);
        ActivityController<PhoneNumberVerificationActivity> controller = Robolectric.buildActivity(PhoneNumberVerificationActivity.class, intent).setup();
        // Recreating the activity must not add a second number fragment on top of the restored
        // one.
        controller.recreate();
        assertEquals(1, TestSupport.fragments(controller.get(), PhoneNumberFragment.class));
    }

    @Test
    public void loginOpenedAgainKeepsTheChosenLanguage() {
        app.setIntPreference(app.getString(R.string.language_index), 1);
        app.setStringPreference(app.getString(R.string.languageCode), "am");
        // Building the login screen must select the stored language index and leave the stored
        // language code as it was.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(1, ((Spinner) login.findViewById(R.id.activity_login_spn_language)).getSelectedItemPosition());
        assertEquals("am", app.getPreferences().getString(app.getString(R.string.languageCode), ""));
    }

    /** Starts the launcher activity and returns the screen it routes to. */
    private Activity splash(Class<? extends Activity> expected) throws Exception {
        // Only the activity the splash starts is returned; the splash itself is not kept.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(expected);
    }

    /** Waits for the next activity started, checks its class and brings it up. */
    private Activity next(Class<? extends Activity> expected) throws Exception {
        // Polls up to 100 times with 100 ms idles, so it waits at least ten seconds before
        // failing. The first started activity found must be the expected one.
        for (int i = 0; i < 100; i++) {
            Launcher.idle(100);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                assertEquals(expected.getName(), intent.getComponent().getClassName());
                // Built from the started intent so its extras reach the new screen.
                Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
                Launcher.idle(300);
                return activity;
            }
        }
        throw new AssertionError("no activity started, expected " + expected.getSimpleName());
    }

    /** Picks a country, types the number and presses Next; type 1 asks to confirm the number first. */
    private void submitNumber(Activity activity, int country, String number, int type) throws Exception {
        View screen = view(activity, PhoneNumberFragment.class);
        ((Spinner) screen.findViewById(R.id.activity_phone_number_spn_country)).setSelection(country);
        ((EditText) screen.findViewById(R.id.activity_phone_number_edt_mobile)).setText(number);
        screen.findViewById(R.id.activity_phone_number_btn_next).performClick();
        // Only type 1 confirms the number in a dialog; button 2 there continues.
        if (type == 1) {
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_alert_btn_2).performClick();
        }
        Launcher.idle(500);
    }

    private void submitCode(Activity activity, String code) throws Exception {
        View screen = view(activity, VerifyPhoneNumberFragment.class);
        ((EditText) screen.findViewById(R.id.activity_verify_phone_number_edt_code)).setText(code);
        screen.findViewById(R.id.activity_phone_number_btn_next).performClick();
        Launcher.idle(500);
    }

    /** The shown view of the fragment added under its class name (both screens share button ids). */
    private static View view(Activity activity, Class<?> fragment) {
        View view = activity.getFragmentManager().findFragmentByTag(fragment.getSimpleName()).getView();
        // Asserting the view is shown makes the test fail here rather than click a hidden
        // fragment's button.
        assertTrue(view.isShown());
        return view;
    }

    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is read, and it must still be on screen.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dialog_custom_alert_tv_message)).getText().toString();
    }

    /** The one stored user, who must be the one USER_ID names. */
    private UserModel onlyUser() {
        CvmDatabaseHelper database = app.getDatabase();
        Cursor users = database.getAllUsers();
        // Exactly one user row must exist; the cursor is closed once counted.
        assertEquals(1, users.getCount());
        users.close();
        // USER_ID defaults to -1 when unset, so a missing preference makes the check fail.
        long id = app.getPreferences().getLong(app.getString(R.string.USER_ID), -1);
        UserModel user = database.getUserModel(id);
        assertEquals(id, user.getUserId());
        return user;
    }
}
