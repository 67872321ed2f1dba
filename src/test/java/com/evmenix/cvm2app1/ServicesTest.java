/*
 * Exercises the home screen's nearest-branch listing under Robolectric against the StubServer
 * backend. Each test sets the server's GroupServices option, reloads the app options, builds
 * HomeActivity, feeds it a GPS fix and taps the first home row to open the branch screen. Helpers
 * flatten each list into one string of row titles with appointment and walk-in markers, move
 * between screens with taps and back-stack pops, and check the route and pins drawn after "Get
 * direction". Before each test the backend data is reset, a registered user is stored and location
 * permissions are granted, so every test starts from the same state.
 */
package com.evmenix.cvm2app1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmenix.cvm2app1.fragment.CalendarFragment;
import com.evmenix.cvm2app1.fragment.ConfirmTicketFragment;
import com.evmenix.cvm2app1.fragment.GroupServicesFragment;
import com.evmenix.cvm2app1.fragment.SelectActionFragment;
import com.evmenix.cvm2app1.fragment.SelectBranchFragment;
import com.evmenix.cvm2app1.view.HomeActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import et.ethiotelecom.mobilebooking.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.DirectionsStandIn;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /** Beside branch 1 Bole (8.9955, 38.789), and about 2 km west of it (radius 1 km); Bole is the nearest branch from both. */
    private static final LatLng AT_BOLE = new LatLng(8.9956, 38.7891), NEAR_BOLE = new LatLng(8.9955, 38.77);

    /**
     * Set by home(). The other helpers read views and fragments through it, so home() must run
     * before any of them.
     */
    private Activity activity;

    @BeforeClass
    public static void server() {
        // Runs once for the class, before any test, so the server and the directions handling are
        // ready before the first activity is built.
        StubServer.start();
        DirectionsStandIn.install();
    }

    @Before
    public void setUp() throws Exception {
        // The order matters: the server data is reset first, and only then is the user registered
        // against it. Otherwise the registration could be wiped by the reset.
        TestSupport.backend();
        TestSupport.registeredUser("Abebe");
        // The home screen reads the device location, so both location permissions are granted
        // before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Home screen with the server's GroupServices option (read as at app start) and the device at {@code at}. */
    private void home(int groupServices, LatLng at) throws Exception {
        // The server option must be set before loadAppOptions runs, because the app picks the
        // option up at that call.
        StubServer.setGroupServices(groupServices);
        CVMMobilityApplication.getInstance().loadAppOptions();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the activity is built, so the activity sees an
        // enabled provider when it starts.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at.latitude);
        fix.setLongitude(at.longitude);
        // The fix is simulated only after setup(), so it arrives while the screen is already
        // running. The 2 s idle then lets the branch lookup and list filling finish.
        shadowOf(manager).simulateLocation(fix);
        Launcher.idle(2000);
    }

    private Fragment openNearestBranch(int groupServices, LatLng at) throws Exception {
        home(groupServices, at);
        // Row 0 of the home list is the branch that the tests expect to be nearest.
        return tap((ListView) activity.findViewById(R.id.fragment_home_list), 0);
    }

    private Fragment tap(ListView list, int position) throws Exception {
        // The 500 ms idle lets the click's fragment transaction commit. Without it, the lookup
        // below would still return the previous screen.
        shadowOf(list).performItemClick(position);
        Launcher.idle(500);
        return activity.getFragmentManager().findFragmentById(R.id.activity_base_frame_container);
    }

    /** What the platform's back does on these screens (Robolectric's Activity.onBackPressed only finishes). */
    private void back() throws Exception {
        // Pops the back stack synchronously. The short idle then lets any work posted by the
        // revealed screen run.
        activity.getFragmentManager().popBackStackImmediate();
        Launcher.idle(300);
    }

    private static ListView list(Fragment fragment) {
        // Branch screens and group screens both use this list id. That is why rows() and tap()
        // work on either kind of screen.
        return (ListView) fragment.getView().findViewById(R.id.fragment_selectbranch_list);
    }

    /** Each row's title, with " A" when the appointment arrow shows and " W" when the walk-in ticket icon does. */
    private static String rows(Fragment fragment) {
        ListView list = list(fragment);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView builds a fresh row for every position. Rows that would
            // be off screen are therefore read too.
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.row_branchdetails_txt_title);
            // Group rows have no branch-details title. For those, only the group title is
            // appended, with no markers, for example "Payments; ".
            if (title == null) {
                text.append(((TextView) row.findViewById(R.id.row_groupdetails_txt_title)).getText()).append("; ");
                continue;
            }
            // A branch row with both icons visible gives "New SIM card A W; ". A row with only the
            // appointment arrow gives "Bill payment A; ".
            text.append(title.getText())
                    .append(row.findViewById(R.id.row_branchdetails_ivArrow).getVisibility() == View.VISIBLE ? " A" : "")
                    .append(row.findViewById(R.id.row_branchdetails_ivTicket).getVisibility() == View.VISIBLE ? " W" : "")
                    .append("; ");
        }
        return text.toString();
    }

    /** Presses "Get direction" and checks the route from the device to Bole with a pin at each end. */
    private void assertRouteToBole(Fragment fragment, int mapId, String branchTitle) throws Exception {
        activity.findViewById(R.id.activity_base_btn_getdirection).performClick();
        // The 1.5 s idle leaves time for the directions request and for drawing the route.
        Launcher.idle(1500);
        // A one-element array lets the anonymous callback hand the map back, because a local
        // captured by the callback must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) fragment.getChildFragmentManager().findFragmentById(mapId)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // The idle lets getMapAsync deliver its callback. Before that, map[0] is still null.
        Launcher.idle(100);
        List<LatLng> route = map[0].getPolylines().get(0).getPoints();
        assertEquals(AT_BOLE, route.get(0));
        // The route must end at the branch's coordinates (8.9955, 38.789), which differ slightly
        // from the device fix it starts at.
        assertEquals(new LatLng(8.9955, 38.789), route.get(route.size() - 1));
        List<Marker> pins = map[0].getMarkers();
        // Both pins are compared as a single string, so one failure reports both of them. Each
        // title starts with a left-to-right mark.
        assertEquals("\u200EMy Location " + AT_BOLE + ", \u200E" + branchTitle + " " + route.get(route.size() - 1),
                pins.get(0).getTitle() + " " + pins.get(0).getPosition() + ", " + pins.get(1).getTitle() + " " + pins.get(1).getPosition());
        // The device is 0.0001 degrees north and east of the branch. So the branch end of the
        // route is the south-west corner of the camera bounds, and the device is the north-east
        // corner.
        assertEquals(route.get(route.size() - 1), map[0].getCamera().bounds.southwest);
        assertEquals(AT_BOLE, map[0].getCamera().bounds.northeast);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.fragment_selectbranch_rel_map).getVisibility());
    }

    @Test
    public void branchListsMergedServicesEachLeadingOnAndGivesDirections() throws Exception {
        // GroupServices is 0, so the screen opened is the flat service list of the branch. The
        // device is inside the walk-in radius.
        Fragment branch = openNearestBranch(0, AT_BOLE);
        assertEquals(SelectBranchFragment.class, branch.getClass());
        // The markers decide where a tap leads. A row with both icons opens the action chooser, a
        // row with only A opens the calendar, and a row with only W opens ticket confirmation.
        assertEquals("New SIM card A W; Bill payment A; SIM replacement W; Complaints W; ", rows(branch));

        Fragment action = tap(list(branch), 0);
        assertEquals(SelectActionFragment.class, action.getClass());
        action.getView().findViewById(R.id.fragment_select_action_btn_takeappointment).performClick();
        Launcher.idle(300);
        assertEquals(CalendarFragment.class, activity.getFragmentManager().findFragmentById(R.id.activity_base_frame_container).getClass());
        // Each back() pops one screen. This pop returns to the action chooser, and the two pops
        // further down return to the branch list.
        back();
        action.getView().findViewById(R.id.fragment_select_action_btn_get_ticket).performClick();
        Launcher.idle(300);
        assertEquals(ConfirmTicketFragment.class, activity.getFragmentManager().findFragmentById(R.id.activity_base_frame_container).getClass());
        back();
        back();

        assertEquals(CalendarFragment.class, tap(list(branch), 1).getClass());
        back();
        assertEquals(ConfirmTicketFragment.class, tap(list(branch), 2).getClass());
        // The walk-in-only row passes its service id, 12, to the confirmation screen in its
        // arguments.
        assertEquals(12, activity.getFragmentManager().findFragmentById(R.id.activity_base_frame_container)
                .getArguments().getInt(activity.getString(R.string.SERVICE_ID)));
        back();

        // The flat branch screen draws its route in the map fragment with id mapfragment.
        assertRouteToBole(branch, R.id.mapfragment, "Bole");
    }

    @Test
    public void outsideTheRadiusWalkInIsNotOffered() throws Exception {
        Fragment branch = openNearestBranch(0, NEAR_BOLE);
        // About 2 km away, every walk-in marker is gone. Services that offered only walk-in now
        // show no marker at all.
        assertEquals("New SIM card A; Bill payment A; SIM replacement; Complaints; ", rows(branch));
        // Without walk-in, the first service has only appointments, so a tap goes straight to the
        // calendar instead of the action chooser.
        assertEquals(CalendarFragment.class, tap(list(branch), 0).getClass());
    }

    @Test
    public void groupedListingShowsGroupsAndAGroupOpensItsServices() throws Exception {
        // GroupServices is 1, so the same tap opens a list of service groups instead of services.
        Fragment groups = openNearestBranch(1, AT_BOLE);
        assertEquals(GroupServicesFragment.class, groups.getClass());
        assertEquals("Mobile services; Payments; Other Services; ", rows(groups));
        // A group row opens a SelectBranchFragment that lists only that group's services.
        // Payments, at index 1, holds just Bill payment.
        Fragment payments = tap(list(groups), 1);
        assertEquals(SelectBranchFragment.class, payments.getClass());
        assertEquals("Bill payment A; ", rows(payments));
        back();
        Fragment mobile = tap(list(groups), 0);
        assertEquals("New SIM card A W; SIM replacement W; ", rows(mobile));
        assertEquals(SelectActionFragment.class, tap(list(mobile), 0).getClass());
        back();
        // The two pops undo the action chooser and the group's services, which leaves the group
        // list on top for the route check.
        back();
        // The grouped screen keeps its map under a different fragment id.
        assertRouteToBole(groups, R.id.group_mapfragment, "Bole");
    }

    @Test
    public void branchTheBackendNoLongerKnowsShowsTheBranchDetailsError() throws Exception {
        // The home screen is built first, so that HomeFragment exists to be hidden by the
        // transaction below.
        home(0, AT_BOLE);
        Bundle args = new Bundle();
        // Branch id 9 is one that the backend is expected not to return details for.
        args.putInt(activity.getString(R.string.BRANCH_ID), 9);
        args.putString(activity.getString(R.string.TITLE), "Closed");
        Fragment branch = new SelectBranchFragment();
        branch.setArguments(args);
        // The transaction HomeFragment.showBranchDetail makes.
        activity.getFragmentManager().beginTransaction().add(R.id.activity_base_frame_container, branch, "SelectBranchFragment")
                .addToBackStack("HomeFragment").hide(activity.getFragmentManager().findFragmentByTag("HomeFragment")).commit();
        // The 1 s idle lets the details request fail and the screen react to it.
        Launcher.idle(1000);
        String message = activity.getString(R.string.unable_to_get_branch_details);
        assertEquals(message, ((TextView) branch.getView().findViewById(R.id.fragment_selectbranch_tv_emptyView)).getText().toString());
        // The same message must appear both in the list's empty view and in the alert dialog.
        assertEquals(message, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_alert_tv_message)).getText().toString());
    }
}
