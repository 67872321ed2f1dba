/*
 * Drives the appointment flow for service 13 through the app's screens against the stub server. A
 * test picks a day, then a time, confirms, and checks the details screen, the server's list of
 * this customer's appointments and the local database. It uses TicketTest's setup and its static
 * helpers, so the shared activity home and the fragment returned by top() are the objects those
 * helpers act on. Rescheduling and deleting, a second booking too close to the first, and adding
 * the appointment to the device calendar after a permission round trip are covered too.
 */
package com.evmenix.cvm2app1;

import static com.evmenix.cvm2app1.TestSupport.post;
import static com.evmenix.cvm2app1.TicketTest.alert;
import static com.evmenix.cvm2app1.TicketTest.click;
import static com.evmenix.cvm2app1.TicketTest.home;
import static com.evmenix.cvm2app1.TicketTest.openFromBranch;
import static com.evmenix.cvm2app1.TicketTest.pick;
import static com.evmenix.cvm2app1.TicketTest.text;
import static com.evmenix.cvm2app1.TicketTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.ListView;
import android.widget.TextView;

import com.evmenix.cvm2app1.fragment.AppointmentDetailsFragment;
import com.evmenix.cvm2app1.fragment.CalendarFragment;
import com.evmenix.cvm2app1.fragment.TimerFragment;

import et.ethiotelecom.mobilebooking.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Issue 9: booking an appointment for service 13 (appointment only, one per 30-minute slot) and its details. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {
    /**
     * Request body for the server's list of this customer's appointments; posting it to ALL_MINE
     * shows what the server holds at that moment.
     */
    private static final String MINE = "{\"CustomerMobileNoIn\":\"251911000000\",\"BranchIDIn\":0}";
    private static final String ALL_MINE = "/CustomerAppointmentService.svc/JSON/GetAllCustomerAppointments";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void registeredUserAtHome() throws Exception {
        // Runs TicketTest's setup on a fresh instance, so these tests start from the same
        // registered user on the home screen.
        new TicketTest().registeredUserAtHome();
    }

    /** From the service tap: a day, then a time (by list position), then "Take appointment". */
    private static void book(int day, int time) throws Exception {
        openFromBranch(new CalendarFragment(), 13, "Bill payment");
        pick(null, R.id.fragment_calendar_lv_calendar, day);
        click(R.id.fragment_calendar_btn_next);
        pick(null, R.id.fragment_timer_lv_timer, time);
        click(R.id.fragment_timer_btn_next);
        click(R.id.fragment_confirm_appointment_btn_takeappointment);
    }

    private static String firstTimeShown() {
        ListView list = top().getView().findViewById(R.id.fragment_timer_lv_timer);
        // Asks the adapter for row 0 directly, which yields its text without waiting for the list
        // to lay out its children.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.row_calendarview_tv_date)).getText().toString();
    }

    @Test
    public void bookingTheFirstFreeTimeStoresItAndTheFullSlotIsNoLongerOffered() throws Exception {
        openFromBranch(new CalendarFragment(), 13, "Bill payment");
        // More than two days must be offered, because the tests pick positions 1 and 2.
        assertTrue(((ListView) top().getView().findViewById(R.id.fragment_calendar_lv_calendar)).getCount() > 2);
        pick(null, R.id.fragment_calendar_lv_calendar, 1);
        click(R.id.fragment_calendar_btn_next);
        assertTrue(top() instanceof TimerFragment);
        int offered = ((ListView) top().getView().findViewById(R.id.fragment_timer_lv_timer)).getCount();
        String first = firstTimeShown();
        // No time has been picked yet, so Next shows the select_time alert and the timer screen
        // stays on top.
        click(R.id.fragment_timer_btn_next);
        assertEquals(home.getString(R.string.select_time), alert());
        assertTrue(top() instanceof TimerFragment);

        pick(null, R.id.fragment_timer_lv_timer, 0);
        click(R.id.fragment_timer_btn_next);
        click(R.id.fragment_confirm_appointment_btn_takeappointment);
        assertTrue(top() instanceof AppointmentDetailsFragment);
        assertEquals("P001", text(R.id.fragment_appointmentdetails_txt_number));
        // The details time only has to end with the row's text, so other text may come before it.
        assertTrue(text(R.id.fragment_appointmentdetails_txt_time).endsWith(first));
        String held = post(ALL_MINE, MINE);
        assertTrue(held, held.contains("\"TicketNumber\":\"P001\""));
        assertEquals(1, CVMMobilityApplication.getInstance().getDatabase().getAllAppointments().getCount());

        // back to the day list, the same day again: the booked slot (capacity 1) is gone
        home.getFragmentManager().popBackStackImmediate("CalendarFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        click(R.id.fragment_calendar_btn_next);
        // With the slot's capacity of one taken, the same day offers one time fewer, and its first
        // time is a different one.
        assertEquals(offered - 1, ((ListView) top().getView().findViewById(R.id.fragment_timer_lv_timer)).getCount());
        assertNotEquals(first, firstTimeShown());
    }

    @Test
    public void rescheduleMovesTheAppointmentAndDeleteFreesIt() throws Exception {
        book(1, 0);
        String before = post(ALL_MINE, MINE);
        click(R.id.fragment_appointmentdetails_btn_reschedule);
        // Rescheduling shows the same day and time lists inside dialogs, so each pick and click
        // goes to the latest dialog; position 2 chooses a different day from the original booking.
        pick(ShadowDialog.getLatestDialog(), R.id.fragment_calendar_lv_calendar, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.fragment_calendar_btn_next).performClick();
        Launcher.idle(700);
        pick(ShadowDialog.getLatestDialog(), R.id.fragment_timer_lv_timer, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.fragment_timer_btn_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fragment_confirm_appointment_btn_takeappointment).performClick();
        Launcher.idle(1000);

        String after = post(ALL_MINE, MINE);
        // Splitting on the key and subtracting one counts its occurrences; a single ticket shows
        // the reschedule moved the appointment instead of adding another.
        assertEquals(after, 1, after.split("TicketNumber").length - 1);
        assertNotEquals(before, after);
        // Keeps only the digits before the first slash of the AppointmentDay value, so a value
        // starting "14/" yields "14", which the details date must contain.
        String day = after.replaceAll("(?s).*\"AppointmentDay\":\"(\\d+)/.*", "$1");
        assertTrue(text(R.id.fragment_appointmentdetails_txt_date).contains(day));

        click(R.id.fragment_appointmentdetails_btn_delete);
        // After delete the server holds no ticket at all for this customer.
        assertFalse(post(ALL_MINE, MINE).contains("TicketNumber"));
    }

    @Test
    public void secondBookingTooCloseForTheSameServiceGetsTheSettingsMinutes() throws Exception {
        book(1, 0);
        book(1, 1);
        // The second booking on the same day for the same service is refused with err_45 formatted
        // with 120, the minutes taken from the settings.
        assertEquals(home.getString(R.string.err_45, 120), alert());
        // The refused booking leaves only the first one in the local database.
        assertEquals(1, CVMMobilityApplication.getInstance().getDatabase().getAllAppointments().getCount());
    }

    @Test
    public void addToCalendarAfterThePermissionIsGrantedWritesOneEvent() throws Exception {
        book(1, 0);
        ShadowContentResolver resolver = shadowOf(home.getContentResolver());
        // The stub cursor answers the calendar query with a first row whose every long column is
        // 1, so the app finds a calendar to write into.
        resolver.setCursor(CalendarContract.Calendars.CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public long getLong(int column) {
                return 1;
            }

            @Override
            public void close() {
            }
        });
        click(R.id.fragment_appointmentdetails_btn_addtocalendar);
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        // The click only asks for the calendar permissions; nothing is inserted until the result
        // comes back.
        assertTrue(resolver.getInsertStatements().isEmpty());

        String[] names = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
        shadowOf(home.getApplication()).grantPermissions(names);
        // Delivers the request's result naming both permissions, each with 0, which is
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0, 0}));
        Launcher.idle(300);
        // Exactly one insert targets the events table once the permission result is handled.
        assertEquals(1, resolver.getInsertStatements().stream()
                .filter(s -> s.getUri().equals(CalendarContract.Events.CONTENT_URI)).count());
        assertEquals(home.getString(R.string.event_added), alert());
    }
}
