/*
 * Tests taking walk-in tickets under Robolectric against StubServer, and covers two cases. In the
 * first, two tickets are taken in a row, numbered, stored, and the second is reopened from "My
 * appointments". In the second, a ticket is requested outside ticket hours. Each test resets the
 * backend, stores a registered user and builds HomeActivity into the static home field.
 * openFromBranch pushes a screen carrying branch 1's arguments, and top() applies pending
 * transactions and returns the fragment in the frame container. text, click and pick act on that
 * top screen, while alert reads the latest dialog. Each action is followed by a Launcher.idle wait
 * so that its results settle before the next check.
 */
package com.evmenix.cvm2app1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmenix.cvm2app1.fragment.ConfirmTicketFragment;
import com.evmenix.cvm2app1.fragment.MyAppointmentFragment;
import com.evmenix.cvm2app1.fragment.SelectActionFragment;
import com.evmenix.cvm2app1.fragment.TicketDetailsFragment;
import com.evmenix.cvm2app1.view.HomeActivity;

import et.ethiotelecom.mobilebooking.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Issue 8: a walk-in ticket from a branch's service, and its details again from "My appointments". */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {
    /**
     * The field is static so the static helpers can reach it. It is rebuilt before every test.
     */
    static Activity home;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void registeredUserAtHome() throws Exception {
        TestSupport.backend();
        TestSupport.registeredUser("Abebe");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Launcher.idle(500);
    }

    /** Adds a screen the way SelectBranchFragment does after a tap on a service of branch 1 (Bole, 0.5 km away). */
    static void openFromBranch(Fragment screen, int serviceId, String service) throws Exception {
        // The arguments carry branch 1, a 0.5 km distance, and the given service id and name. The
        // tag is "CalendarFragment" whatever type of screen is added.
        Bundle args = new Bundle();
        args.putInt(home.getString(R.string.BRANCH_ID), 1);
        args.putString(home.getString(R.string.TITLE), "Bole");
        args.putDouble(home.getString(R.string.DISTANCE), 0.5);
        args.putInt(home.getString(R.string.SERVICE_ID), serviceId);
        args.putString(home.getString(R.string.SERVICE), service);
        screen.setArguments(args);
        home.getFragmentManager().beginTransaction().add(R.id.activity_base_frame_container, screen, "CalendarFragment")
                .addToBackStack("SelectBranchFragment").commit();
        Launcher.idle(500);
    }

    static Fragment top() {
        // Pending transactions are applied first, so that a commit made by the last click counts
        // before the container is read.
        home.getFragmentManager().executePendingTransactions();
        return home.getFragmentManager().findFragmentById(R.id.activity_base_frame_container);
    }

    static String text(int id) {
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }

    static void click(int id) throws Exception {
        View button = top().getView().findViewById(id);
        // The button must be shown, so that clicking a hidden button fails the test instead of
        // doing nothing.
        assertTrue(button.isShown());
        button.performClick();
        Launcher.idle(700);
    }

    /** Taps row {@code position} of a list on the top screen or, if {@code dialog} is set, in that dialog. */
    static ListView pick(Dialog dialog, int listId, int position) {
        // When a dialog is given, the list is looked up in the dialog rather than in the top
        // screen.
        ListView list = (ListView) (dialog != null ? dialog.findViewById(listId) : top().getView().findViewById(listId));
        // No row view is passed, and the row id is 0. Only the position is used to tell the rows
        // apart.
        list.performItemClick(null, position, 0);
        return list;
    }

    static String alert() {
        // Reads the message of the most recent custom alert dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_alert_tv_message)).getText().toString();
    }

    @Test
    public void twoTicketsInARowAreNumberedStoredAndShownAgainFromMyAppointments() throws Exception {
        // Service 11 offers both choices, so the action chooser comes first and the ticket is
        // taken from it.
        openFromBranch(new SelectActionFragment(), 11, "New SIM card");
        click(R.id.fragment_select_action_btn_get_ticket);
        assertEquals("Bole", text(R.id.fragment_confirm_ticket_tv_branch));
        assertEquals("New SIM card", text(R.id.fragment_confirm_ticket_tv_service));
        // The date depends on the clock, so the test checks only that it is filled in.
        assertFalse(text(R.id.fragment_confirm_ticket_tv_date).isEmpty());

        click(R.id.fragment_confirm_ticket_btn_getticket);
        assertTrue(top() instanceof TicketDetailsFragment);
        // Worked numbers: the first ticket is A001 with 0 people waiting ahead, and the second is
        // A002 with 1 waiting.
        assertEquals("A001", text(R.id.fragment_ticket_details_tv_ticket_number));
        assertEquals("0", text(R.id.fragment_ticket_details_tv_waiting));
        // Saved here so that the same date can be expected when the ticket is reopened later.
        String date = text(R.id.fragment_ticket_details_tv_date);

        // Popping the details screen returns to the confirmation screen, so a second ticket can be
        // taken for the same service.
        home.getFragmentManager().popBackStackImmediate(); // back (Robolectric's Activity.onBackPressed only finishes)
        click(R.id.fragment_confirm_ticket_btn_getticket);
        assertEquals("A002", text(R.id.fragment_ticket_details_tv_ticket_number));
        assertEquals("1", text(R.id.fragment_ticket_details_tv_waiting));
        assertEquals(2, CVMMobilityApplication.getInstance().getDatabase().getAllTickets().getCount());

        // "My appointments" from the menu, then the second ticket's row
        home.getFragmentManager().beginTransaction().replace(R.id.activity_base_frame_container, new MyAppointmentFragment(),
                "MyAppointmentFragment").addToBackStack("MyAppointmentFragment").commit();
        // The 500 ms idle lets the list of stored tickets load before a row is picked.
        Launcher.idle(500);
        // Position 1 counts from zero.
        pick(null, R.id.fragment_my_appointment_list, 1);
        Launcher.idle(300);
        assertEquals("A002", text(R.id.fragment_ticket_details_tv_ticket_number));
        assertEquals("1", text(R.id.fragment_ticket_details_tv_waiting));
        assertEquals(date, text(R.id.fragment_ticket_details_tv_date));
        // When a ticket is opened from the list, its footer is hidden.
        assertEquals(View.GONE, top().getView().findViewById(R.id.fragment_ticket_details_ll_footer).getVisibility());
    }

    @Test
    public void ticketOutsideTicketHoursShowsTheRefusalAndCancelGoesHome() throws Exception {
        // Service 15 is expected to be outside ticket hours, so the confirmation screen is opened
        // directly.
        openFromBranch(new ConfirmTicketFragment(), 15, "Complaints");
        click(R.id.fragment_confirm_ticket_btn_getticket);
        // The refusal keeps the confirmation screen on top, shows err_other and stores no ticket.
        assertTrue(top() instanceof ConfirmTicketFragment);
        assertEquals(home.getString(R.string.err_other), alert());
        assertEquals(0, CVMMobilityApplication.getInstance().getDatabase().getAllTickets().getCount());

        click(R.id.fragment_confirm_ticket_btn_cancel);
        // Cancel starts HomeActivity again and finishes the current activity.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
