/*
 * Checks the home screen against the stub backend with a simulated GPS fix. It covers the
 * nearest-branch list and its distances, the matching map markers, the distance filter, and
 * opening a branch's service groups from a row or a pin. It also covers the no-GPS and offline
 * fallbacks, the re-register prompt when the backend holds another device id, and the drawer's
 * links. Each test builds a fresh HomeActivity after setup has reset the backend, granted location
 * permission, placed the device and stored a registered user. Helpers read state back out of the
 * views: list rows as "name distance" strings, the map through its async callback, dialogs by
 * their message text, and the fragment in the main container.
 */
package com.evmenix.cvm2app1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmenix.cvm2app1.fragment.GroupServicesFragment;
import com.evmenix.cvm2app1.fragment.HomeFragment;
import com.evmenix.cvm2app1.fragment.MyAppointmentFragment;
import com.evmenix.cvm2app1.fragment.SettingsFragment;
import com.evmenix.cvm2app1.view.HomeActivity;
import com.evmenix.cvm2app1.view.LoginActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Issue 6: home screen, nearby branches, map, device check and drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The app singleton, whose preferences and database the tests read directly.
     */
    private CVMMobilityApplication app;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** A registered user (English) on a device with location on, standing at (9.0, 38.75). */
    @Before
    public void device() throws Exception {
        // Permissions, provider state and the fix are all set before any activity is built, so a
        // home screen built in a test starts with location enabled and this position available.
        TestSupport.backend();
        app = CVMMobilityApplication.getInstance();
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(9.0);
        here.setLongitude(38.75);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        TestSupport.registeredUser("Abebe");
    }

    private static HomeActivity home() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Two seconds lets the branch request and the location work finish and post their results
        // to the list and map.
        Launcher.idle(2000);
        return home;
    }

    /** Name and distance of each listed branch, in list order. */
    private static List<String> rows(Activity home) {
        ListView list = home.findViewById(R.id.fragment_home_list);
        List<String> rows = new ArrayList<>();
        // The adapter null check yields an empty list when no adapter has been set. Each row is
        // drawn fresh with no convertView, so it reflects the adapter's data.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.row_home_txt_branchname)).getText() + " "
                    + ((TextView) row.findViewById(R.id.row_home_txt_distance)).getText());
        }
        return rows;
    }

    private static GoogleMap map(Activity home) {
        // A one-element array lets the anonymous callback hand the map back. Idling the main
        // looper delivers the callback; if it is not delivered, the result stays null.
        final GoogleMap[] map = new GoogleMap[1];
        // The map fragment is a child of the home fragment, which is found by the tag equal to
        // HomeFragment's simple name.
        Fragment homeFragment = home.getFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
        ((MapFragment) homeFragment.getChildFragmentManager().findFragmentById(R.id.home_mapfragment))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    /** The shown custom dialog whose message is the given string. */
    private static Dialog dialogSaying(String message) {
        // Robolectric's list of shown dialogs can hold dialogs since dismissed, so isShowing
        // filters to those still up. A dialog without the custom message view is skipped, and null
        // means none matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.dialog_custom_alert_tv_message);
            if (dialog.isShowing() && text != null && text.getText().toString().equals(message)) {
                return dialog;
            }
        }
        return null;
    }

    private static Fragment shown(Activity home) {
        // Whatever fragment currently sits in the activity's main frame container.
        return home.getFragmentManager().findFragmentById(R.id.activity_base_frame_container);
    }

    @Test
    public void nearestBranchesListedMappedAndOpened() throws Exception {
        HomeActivity home = home();
        // Rows come sorted by distance from (9.0, 38.75), nearest first, and the map carries one
        // marker per listed branch.
        assertEquals("[Piassa Distance: 3.73 km, Bole Distance: 4.31 km, Adama Distance: 76.61 km]", rows(home).toString());
        GoogleMap map = map(home);
        assertEquals(3, map.getMarkers().size());

        // The within-ten-km filter drops the 76.61 km branch from both the list and the map,
        // leaving two.
        home.findViewById(R.id.fragment_home_rb_withintenkm).performClick();
        Launcher.idle(1000);
        assertEquals("[Piassa Distance: 3.73 km, Bole Distance: 4.31 km]", rows(home).toString());
        assertEquals(2, map.getMarkers().size());

        // The list/map toggle shows the map panel, and the satellite button switches the type of
        // the same map object.
        home.findViewById(R.id.activity_base_toggle_listmap).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_home_rel_map).getVisibility());
        home.findViewById(R.id.fragment_home_rb_satellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        ListView list = home.findViewById(R.id.fragment_home_list);
        // Position 1 in the filtered list is Bole, whose branch id is 1; the service-group
        // fragment must receive that id in its arguments.
        list.performItemClick(null, 1, 1);
        Launcher.idle(1000);
        Fragment services = shown(home);
        assertTrue(services instanceof GroupServicesFragment);
        assertEquals(1, services.getArguments().getInt(home.getString(R.string.BRANCH_ID)));
    }
    @Test
    public void mapPinOpensItsBranch() throws Exception {
        HomeActivity home = home();
        GoogleMap map = map(home);
        // Markers follow list order, so index 1 is Bole; its title starts with an invisible U+200E
        // mark before the name.
        Marker bole = map.getMarkers().get(1);
        assertEquals("\u200eBole", bole.getTitle());
        // Tapping the pin's info window passes the branch id, its distance (to within 0.01 km) and
        // the device latitude to the service-group fragment.
        map.performInfoWindowClick(bole);
        Launcher.idle(500);
        Fragment services = shown(home);
        assertTrue(services instanceof GroupServicesFragment);
        assertEquals(1, services.getArguments().getInt(home.getString(R.string.BRANCH_ID)));
        assertEquals(4.31, services.getArguments().getDouble(home.getString(R.string.DISTANCE)), 0.01);
        assertEquals(9.0, services.getArguments().getDouble(home.getString(R.string.CURRENT_LATITUDE)), 1e-9);
    }

    @Test
    public void locationOffAsksForGpsAndListsAllWithoutDistances() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off before the activity is built. The screen then asks to enable it,
        // lists all three branches without distances and disables the nearest-five filter.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeActivity home = home();
        assertNotNull(dialogSaying(home.getString(R.string.enable_gps)));
        assertEquals(3, rows(home).size());
        assertFalse(rows(home).get(0).contains("km"));
        assertFalse(home.findViewById(R.id.fragment_home_rb_nearestfive).isEnabled());

        // Turning the provider back on, with no new activity built, is picked up by the running
        // screen: the filter is enabled again and distances return.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Launcher.idle(1000);
        assertTrue(home.findViewById(R.id.fragment_home_rb_nearestfive).isEnabled());
        assertEquals("Piassa Distance: 3.73 km", rows(home).get(0));
    }

    @Test
    public void offlineShowsNoConnection() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the activity starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        Launcher.idle(2000);
        Dialog dialog = dialogSaying(home.getString(R.string.check_connection));
        assertNotNull(dialog);
        // Offline, the list's empty view shows the no-connection text, no rows are listed and the
        // list/map toggle is disabled.
        assertEquals(home.getString(R.string.no_connection), ((TextView) home.findViewById(R.id.fragment_home_tv_emptyView)).getText().toString());
        assertEquals(0, rows(home).size());
        assertFalse(home.findViewById(R.id.activity_base_toggle_listmap).isEnabled());

        // Closed with the back key, the dialog comes again when the screen is shown again.
        dialog.onBackPressed();
        assertNull(dialogSaying(home.getString(R.string.check_connection)));
        // Pausing and resuming runs the connectivity check again, which shows a new dialog.
        controller.pause().resume();
        Launcher.idle(500);
        assertNotNull(dialogSaying(home.getString(R.string.check_connection)));
    }

    @Test
    public void deviceRegisteredElsewhereMustRegisterAgainOnResume() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        Launcher.idle(2000);
        assertNull(dialogSaying(home.getString(R.string.device_re_register)));

        // Changes the device id the stub stores for this user, so the next resume finds this phone
        // is no longer the registered one.
        TestSupport.post("/User/UpdateDeviceId", "{\"CountryCode\":\"" + TestSupport.COUNTRY + "\",\"Mobilenumber\":\""
                + TestSupport.PHONE + "\",\"DeviceId\":\"another-phone\"}");
        controller.pause().resume();
        Launcher.idle(1000);
        // Confirming the re-register dialog opens the login screen and finishes home. It also
        // removes the stored user id and user rows, yet keeps this device's token in the device_id
        // preference.
        dialogSaying(home.getString(R.string.device_re_register)).findViewById(R.id.dialog_custom_alert_btn_1).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals(-1, app.getPreferences().getLong(app.getString(R.string.USER_ID), -1));
        assertEquals(0, app.getDatabase().getAllUsers().getCount());
        assertEquals(TestSupport.deviceToken(), app.getPreferences().getString(app.getString(R.string.device_id), ""));
    }

    @Test
    public void drawerLeadsToItsScreens() throws Exception {
        HomeActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View menu = home.findViewById(R.id.left_drawer);
        // The drawer icon toggles the drawer open and closed; choosing a menu entry closes it and
        // swaps the container's fragment.
        home.findViewById(R.id.activity_base_img_drawer).performClick();
        assertTrue(drawer.isDrawerOpen(menu));
        home.findViewById(R.id.activity_base_img_drawer).performClick();
        assertFalse(drawer.isDrawerOpen(menu));

        home.findViewById(R.id.activity_base_img_drawer).performClick();
        home.findViewById(R.id.fragment_left_menu_rel_my_appintments).performClick();
        Launcher.idle(500);
        assertFalse(drawer.isDrawerOpen(menu));
        assertTrue(shown(home) instanceof MyAppointmentFragment);

        home.findViewById(R.id.fragment_left_menu_rel_settings).performClick();
        Launcher.idle(500);
        assertTrue(shown(home) instanceof SettingsFragment);

        home.findViewById(R.id.fragment_left_menu_rel_home).performClick();
        Launcher.idle(1000);
        assertTrue(shown(home) instanceof HomeFragment);
        // Going back to home loads the three branches again.
        assertEquals(3, rows(home).size());

        home.findViewById(R.id.fragment_left_menu_rel_privacy_policy).performClick();
        // The privacy entry starts a view intent for the URL held in resources.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(home.getString(R.string.privacy_policy_url), browser.getDataString());
    }
}
