/*
 * Tests the settings screen, which is opened from the home activity's left menu, under Robolectric
 * with the StubServer backend. Setup resets the backend and stores a registered user. It grants
 * fine location, enables the GPS and network providers and Bluetooth, waits for the application's
 * API service, then builds HomeActivity and opens settings. One test follows a language choice
 * into the preferences, the local user row, the server and the visible texts. The other test
 * checks that the arrival switch stops and restarts MyService, and that no arrival notification is
 * raised while the switch is off.
 */
package com.evmenix.cvm2app1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.evmenix.cvm2app1.view.HomeActivity;

import et.ethiotelecom.mobilebooking.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private CVMMobilityApplication app;
    private Activity home;
    /**
     * The local database id of the stored user. Its language column is read back through this id.
     */
    private long userId;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void settingsOpen() throws Exception {
        TestSupport.backend();
        app = CVMMobilityApplication.getInstance();
        userId = TestSupport.registeredUser("Abebe");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ArrivalTest.enableBluetooth(app);
        // Polls in 100 ms steps, so the home screen is built only after the application has
        // created its API service.
        while (app.getApiService() == null) {
            Launcher.idle(100);
        }
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Launcher.idle(500);
        // The 500 ms idles before and after this click let the home screen, and then the settings
        // screen, finish loading.
        home.findViewById(R.id.fragment_left_menu_rel_settings).performClick();
        Launcher.idle(500);
    }

    @Test
    public void languageChoiceIsStoredHereAndAtBackendAndNamesBranches() throws Exception {
        ((Spinner) home.findViewById(R.id.fragment_settings_spn_language)).setSelection(1);
        // Worked trace of the values checked below. Spinner index 1 is stored as language code
        // "am" and as index 1 in the preferences, as "1" in the user row, and as "am" on the
        // server.
        Launcher.idle(1500);
        assertEquals("am", app.getPreferences().getString(app.getString(R.string.languageCode), ""));
        assertEquals(1, app.getPreferences().getInt(app.getString(R.string.language_index), 0));
        assertEquals("1", app.getDatabase().getUserModel(userId).getLanguage());
        // The server keys users by country code plus phone number, here "251911000000".
        assertEquals("am", StubServer.language(TestSupport.COUNTRY + TestSupport.PHONE));
        assertEquals("ቅንብሮች", ((TextView) home.findViewById(R.id.activity_base_txt_title)).getText().toString());
        home.findViewById(R.id.fragment_left_menu_rel_home).performClick();
        // A fix at (9.0, 38.75) makes the home screen load branches. The 3 s idle lets their names
        // arrive in the newly chosen language.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(9.0);
        fix.setLongitude(38.75);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Launcher.idle(3000);
        List<String> texts = new ArrayList<>();
        Launcher.collectTexts(home.getWindow().getDecorView(), texts);
        // The collected texts form the failure message, so a missing branch name shows what was
        // actually on screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("ቦሌ", "ፒያሳ", "አዳማ")));
    }

    @Test
    public void arrivalSwitchOffStopsArrivalsAndOnStartsThemAgain() throws Exception {
        // The service is created before the switch is used, so there is a running MyService for
        // the switch to stop. The 2 s idle lets its startup work run.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        Launcher.idle(2000);
        Switch arrival = (Switch) home.findViewById(R.id.fragment_settings_sw_arrival);
        assertTrue(arrival.isChecked());
        arrival.performClick();
        assertFalse(app.isAutoDetectArrival());
        // Robolectric only records the stop request and does not run it. So the test destroys the
        // service itself before checking that a sighting raises nothing.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        ArrivalTest.sight(app, 1);
        assertTrue(ArrivalTest.notifications(app).isEmpty());
        // Turning the switch back on sets the flag again and requests a start of MyService.
        arrival.performClick();
        assertTrue(app.isAutoDetectArrival());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
