/*
 * Covers a user's arrival at a branch. MyService is started the way the splash screen starts it,
 * and a sighting is fed to the emulated Bluetooth LE scanner's callbacks. The service then takes
 * the branch from the beacon's minor and posts one notification whose actions depend on the user's
 * appointment there. Bookings go straight to the stub server before the service starts. Setup pins
 * the default time zone and waits for the appointment settings, and teardown restores the zone.
 * The static helpers take a Context so they do not depend on this test's fields.
 */
package com.evmenix.cvm2app1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.evmenix.cvm2app1.fragment.GroupServicesFragment;
import com.evmenix.cvm2app1.view.GetTicketActivity;
import com.evmenix.cvm2app1.view.SplashActivity;

import et.ethiotelecom.mobilebooking.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.StubServer;

/** Arrival at a branch: beacon, MyService, the notification and its actions. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalTest {

    private final TimeZone zone = TimeZone.getDefault();
    private CVMMobilityApplication app;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void registeredUserNearMidday() throws Exception {
        // The app and the backend read the same clock; a zone where it is about noon keeps
        // "later today" inside today.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Moves the current UTC hour to local 12: for UTC hour 3 the offset is (12 - 3 + 36) % 24
        // - 12 = 9, for hour 20 it is 28 % 24 - 12 = -8; adding 36 keeps the operand of %
        // positive, and offsets stay between -12 and 11.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((12 - hour + 36) % 24 - 12)));
        TestSupport.backend();
        app = CVMMobilityApplication.getInstance();
        TestSupport.registeredUser("Abebe");
        enableBluetooth(app);
        // The check-in tests depend on the appointment settings, so setup polls in 100 ms steps
        // until the app has loaded them.
        while (app.appointmentSettings == null) {
            Launcher.idle(100);
        }
    }

    @After
    public void zoneBack() {
        // TimeZone.setDefault changes the zone for the whole JVM, so it must be put back for later
        // tests.
        TimeZone.setDefault(zone);
    }

    /**
     * Declares Bluetooth LE support and turns the shadow adapter on, so code that checks for LE
     * and for an enabled adapter finds both.
     */
    static void enableBluetooth(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter(context)).setEnabled(true);
        shadowOf(adapter(context)).setState(BluetoothAdapter.STATE_ON);
    }

    static BluetoothAdapter adapter(Context context) {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Starts MyService as the splash screen does and lets its scan start. */
    private MyService startService() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent;
        // Robolectric only records started services in order, so this skips entries until the one
        // for MyService, and the service is then built by hand from that intent.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(MyService.class.getName()));
        MyService service = Robolectric.buildService(MyService.class, intent).create().get();
        // Two seconds of idle time let the service's startup, including its scan, run.
        Launcher.idle(2000);
        return service;
    }

    /** An iBeacon of the branches' UUID and major, with the branch id as minor, seen once. */
    static void sight(Context context, int branchId) throws Exception {
        ByteBuffer bytes = ByteBuffer.allocate(30);
        bytes.put(new byte[]{2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        // The UUID written as its most and least significant halves, the same value as UUID_1 in
        // the beacon tests.
        bytes.putLong(0xB9407F30F5F8466EL).putLong(0xAFF925556B57FE6DL);
        // Major 8018, the branch id as minor, and 0xC5, which as a signed byte is -59, for the
        // power.
        bytes.putShort((short) 8018).putShort((short) branchId).put((byte) 0xC5);
        ScanResult result = new ScanResult(adapter(context).getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(bytes.array()), -60, System.nanoTime());
        // Walks a copy of the callbacks, so a callback that starts or stops a scan while handling
        // the result does not change the list being walked.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter(context).getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // Three seconds let the sighting pass through the SDK and the service before the
        // notification is read.
        Launcher.idle(3000);
    }

    static List<Notification> notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The titles of the only notification's actions. */
    private List<String> actions() {
        // Fails unless exactly one notification is showing.
        assertEquals(1, notifications(app).size());
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notifications(app).get(0).actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    private void tap(String title) throws Exception {
        for (Notification.Action action : notifications(app).get(0).actions) {
            if (action.title.toString().equals(title)) {
                // Fires the PendingIntent of each action with that title, then idles so its work
                // runs.
                action.actionIntent.send();
            }
        }
        Launcher.idle(2000);
    }

    /** Books service 11 at branch 1 today for the first slot at least minutes from now. */
    private Date book(int minutes) throws Exception {
        Calendar at = Calendar.getInstance();
        // Moves to the next quarter hour after now plus minutes: at 12:07 with 0 it adds 15 - 7 =
        // 8, giving 12:15; at 12:00 it adds a full 15, so the slot is always later than now plus
        // minutes.
        at.add(Calendar.MINUTE, minutes + 15 - at.get(Calendar.MINUTE) % 15);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.US), time = new SimpleDateFormat("HH:mm", Locale.US);
        // Books through the stub server's CallService endpoint with the registered user's phone,
        // country and device token, for branch 1 and service 11, without going through the booking
        // screens.
        TestSupport.post("/CVMService/CallService", "{\"Mobilenumber\":\"" + TestSupport.PHONE + "\",\"CountryCode\":\""
                + TestSupport.COUNTRY + "\",\"DeviceId\":\"" + TestSupport.deviceToken() + "\",\"DeviceType\":\"android\","
                + "\"Service\":\"VYCARFQDCX\",\"Data\":{\"BranchIDIn\":1,\"ServiceIDIn\":11,\"AppointmentDayIn\":\""
                + day.format(at.getTime()) + "\",\"AppointmentTimeIn\":\"" + time.format(at.getTime())
                + "\",\"CustomerInfoIn\":{\"CustomerName\":\"Abebe\"}}}");
        return at.getTime();
    }

    private static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        Launcher.collectTexts(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void beaconReachesMyServiceAndSetsBranchId() throws Exception {
        MyService service = startService();
        sight(app, 2);
        // The branch id comes from the minor of the sighted beacon.
        assertEquals(2, service.getBranchId());
    }

    @Test
    public void appointmentNowIsCheckedInFromTheNotification() throws Exception {
        // The slot is at most 15 minutes ahead, inside the window from 30 minutes before to 15
        // minutes after it, so check-in is offered.
        book(0);
        startService();
        sight(app, 1);
        assertEquals(Arrays.asList("Check In", "Cancel"), actions());
        tap("Check In");
        assertEquals("Check in succeeded", ShadowToast.getTextOfLatestToast());
        // A successful check-in also clears the notification.
        assertTrue(notifications(app).isEmpty());
    }

    @Test
    public void noAppointmentOffersTicketAtTheBranchServices() throws Exception {
        startService();
        sight(app, 1);
        assertEquals(Arrays.asList("Get Ticket", "Cancel"), actions());
        tap("Get Ticket");
        // Robolectric only records the started activity, so GetTicketActivity is built from the
        // recorded intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GetTicketActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<GetTicketActivity> controller = Robolectric.buildActivity(GetTicketActivity.class, next).setup();
        Activity screen = controller.get();
        Launcher.idle(2000);
        assertTrue(notifications(app).isEmpty());
        assertTrue(texts(screen).containsAll(Arrays.asList("Bole", "Mobile services", "Other Services")));
        // Clicking the first branch opens its services, whose names the next assertion looks for.
        shadowOf((ListView) screen.findViewById(R.id.fragment_selectbranch_list)).performItemClick(0);
        Launcher.idle(2000);
        assertTrue(texts(screen).containsAll(Arrays.asList("New SIM card", "SIM replacement")));

        // Recreated (say, turned), the screen holds its one services fragment again.
        controller.recreate();
        Launcher.idle(1000);
        // Recreation must leave one GroupServicesFragment, not add a second on top of the restored
        // one.
        assertEquals(1, TestSupport.fragments(controller.get(), GroupServicesFragment.class));
    }

    @Test
    public void appointmentTodayIsAnnouncedBeforeTheSettingsHaveLoaded() throws Exception {
        book(0);
        // With the settings cleared, the service has to decide before they load, and it then
        // offers only Cancel.
        app.appointmentSettings = null;
        startService();
        sight(app, 1);
        assertEquals(Arrays.asList("Cancel"), actions());
    }

    @Test
    public void appointmentLaterTodayShowsTheCheckInWindow() throws Exception {
        // The slot is at least 121 minutes ahead, so now lies before the window opens and check-in
        // is not offered.
        Date at = book(120);
        startService();
        sight(app, 1);
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.US);
        // The expected window runs from 30 minutes before to 15 minutes after the slot, in 12-hour
        // time.
        String window = "You can check in between " + time.format(new Date(at.getTime() - 30 * 60000L))
                + " and " + time.format(new Date(at.getTime() + 15 * 60000L)) + ".";
        assertEquals(Arrays.asList("Cancel"), actions());
        String text = notifications(app).get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        assertTrue(text, text.endsWith(window));
    }

    @Test
    public void afterCancelTheNextArrivalThatDayPostsNothing() throws Exception {
        startService();
        sight(app, 1);
        // Cancel dismisses the notification and silences arrivals for the rest of the day.
        tap("Cancel");
        assertTrue(notifications(app).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the SDK's exit
        // A second arrival at the same branch after the SDK has reported the exit.
        sight(app, 1);
        // The day's silence, not the 45-minute throttle ("Notifications due in 2700").
        assertTrue(notifications(app).isEmpty());
        assertEquals("Notifications ignored for the rest of the day", ShadowToast.getTextOfLatestToast());
    }
}
