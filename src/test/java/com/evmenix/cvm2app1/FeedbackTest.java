/*
 * Exercises the visit-feedback flow end to end against the stub backend. Each test first makes a
 * served visit through the stub, so starting the home screen pulls one pending feedback into the
 * local database. It then opens the notifications list from the drawer, launches the questionnaire
 * activity from the intent the list starts, and drives the questionnaire's rows by position.
 * Results are checked in three places: the alert shown, the local feedback row count and the
 * backend's pending count read over HTTP. The stub server starts once per class, and the backend
 * and registered user are set up again before each test.
 */
package com.evmenix.cvm2app1;

import static com.evmenix.cvm2app1.TicketTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmenix.cvm2app1.fragment.AppointmentDetailsFragment;
import com.evmenix.cvm2app1.fragment.TicketDetailsFragment;
import com.evmenix.cvm2app1.view.FeedBackActivity;
import com.evmenix.cvm2app1.view.HomeActivity;

import et.ethiotelecom.mobilebooking.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Issue 10: "My notifications" list and the visit feedback questionnaire. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class FeedbackTest {

    /**
     * Country code and number joined; this is the key the stub uses for this user's served visit
     * and pending feedback list.
     */
    private static final String MOBILE = TestSupport.COUNTRY + TestSupport.PHONE;
    private CVMMobilityApplication app;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void user() throws Exception {
        // Resets the stub's data and lets queued main-thread work run, then stores a registered
        // user for the screens to find.
        TestSupport.backend();
        Launcher.idle(300);
        app = CVMMobilityApplication.getInstance();
        TestSupport.registeredUser("Abebe");
    }

    /** The user takes a walk-in ticket at branch 1 and a counter serves it: a visit awaits feedback. */
    private static String servedVisit() throws Exception {
        // Takes a walk-in ticket through the stub's service endpoint with branch 1, service 11 and
        // this device's token. Serving it then makes the stub return the visit id, which a later
        // test puts unquoted into JSON as VisitID.
        TestSupport.post("/CVMService/CallService", "{\"Service\":\"ZRQJFJZOXO\",\"CountryCode\":\"" + TestSupport.COUNTRY
                + "\",\"Mobilenumber\":\"" + TestSupport.PHONE + "\",\"DeviceId\":\"" + TestSupport.deviceToken()
                + "\",\"Data\":{\"BranchIDIn\":1,\"ServiceIDIn\":11,\"CustomerInfoIn\":{}}}");
        return StubServer.serve(MOBILE);
    }

    private static String pendingAtBackend() throws Exception {
        try (InputStream in = new URL(StubServer.BASE_URL + "/CVMService/GetFeedbackList?mobileNumber=" + MOBILE).openStream()) {
            // The regex keeps only the digits after the last "responseCount" key, so a one-line
            // body holding "responseCount":1 yields "1". A body without that key comes back whole
            // and fails the string comparisons in the tests.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"responseCount\":(\\d+).*", "$1");
        }
    }

    private int storedFeedback() {
        // Counts the feedback rows in the app's local database; only the count is needed, so the
        // cursor is closed straight away.
        Cursor c = app.getDatabase().getAllFeedback();
        int n = c.getCount();
        c.close();
        return n;
    }

    private static HomeActivity home() throws Exception {
        // Starting the home screen is what fetches pending feedback into the local table, so the
        // idle gives that request time to finish before anything is counted.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Launcher.idle(1500);
        return home;
    }

    /** Opens "My notifications" from the drawer. */
    private static ListView myNotifications(Activity home) throws Exception {
        home.findViewById(R.id.fragment_left_menu_rel_my_appintments).performClick();
        Launcher.idle(1500);
        return home.findViewById(R.id.fragment_my_appointment_list);
    }

    private static ActivityController<FeedBackActivity> tapFeedback(ListView list, int position) throws Exception {
        // Clicks with no row view; the activity start this causes is taken from Robolectric's
        // queue of started activities, which removes it from the queue.
        list.performItemClick(null, position, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent so the questionnaire receives whatever extras the list
        // put on it.
        ActivityController<FeedBackActivity> feedback = Robolectric.buildActivity(FeedBackActivity.class, next).setup();
        Launcher.idle(500);
        return feedback;
    }

    private static View row(Activity a, int position) {
        ListView questions = a.findViewById(R.id.fragment_feedback_lv_feedback);
        // getChildAt counts only laid-out rows, starting from the first visible one, so list
        // position 2 with first visible 0 is child 2. A position off screen gives null; the tall
        // screen set on the class keeps the questions used here laid out.
        return questions.getChildAt(position - questions.getFirstVisiblePosition());
    }

    @Test
    public void servedVisitIsListedAnsweredAndSubmitted() throws Exception {
        assertNotNull(servedVisit());
        HomeActivity home = home();
        // One pending visit on the backend becomes exactly one local feedback row and one list
        // entry whose branch-name field shows the feedback label.
        assertEquals(1, storedFeedback());
        ListView list = myNotifications(home);
        assertEquals(1, list.getAdapter().getCount());
        View listed = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.feedback),
                ((TextView) listed.findViewById(R.id.row_my_appointment_txt_branch_name)).getText().toString());

        Activity feedback = tapFeedback(list, 0).get();
        ((RadioGroup) row(feedback, 0).findViewById(R.id.check)).check(4);
        ((SeekBar) row(feedback, 2).findViewById(R.id.slider)).setProgress(5);
        // After progress 5 is set on the slider of the question at position 2, the face image must
        // have been created from face5.
        ImageView face = row(feedback, 2).findViewById(R.id.image);
        assertEquals(R.drawable.face5, shadowOf(face.getDrawable()).getCreatedFromResId());
        // A row drawn again for this question shows the face of its answer.
        SeekBar slider = row(feedback, 2).findViewById(R.id.slider);
        slider.setProgress(slider.getMax());
        ListView questions = feedback.findViewById(R.id.fragment_feedback_lv_feedback);
        // Passing null as convertView forces a new row, so face10 can only come from the answer
        // the adapter stored, not from the old view.
        face = questions.getAdapter().getView(2, null, questions).findViewById(R.id.image);
        assertEquals(R.drawable.face10, shadowOf(face.getDrawable()).getCreatedFromResId());
        ((CheckBox) row(feedback, 5).findViewById(62)).setChecked(true);
        EditText text = row(feedback, 6).findViewById(R.id.text);
        text.requestFocus();
        shadowOf(feedback).setCurrentFocus(text); // Robolectric keeps the activity's focus apart
        text.setText("Quick service");
        // Next sends the answers; the idle waits for the reply that raises the thank-you alert.
        feedback.findViewById(R.id.fragment_feedback_btn_next).performClick();
        Launcher.idle(1000);

        assertEquals(app.getString(R.string.thank_you_for_your_feedback), alert());
        // A successful submit removes the local row and leaves nothing pending at the backend.
        assertEquals(0, storedFeedback());
        assertEquals("0", pendingAtBackend());
    }

    @Test
    public void nothingAnsweredIsNotSentAndNothingPendingStoresNothing() throws Exception {
        String visit = servedVisit();
        Activity feedback = tapFeedback(myNotifications(home()), 0).get();
        // Next with no answer given is refused with an alert and nothing is sent: the backend
        // still lists one pending visit and the local row stays.
        feedback.findViewById(R.id.fragment_feedback_btn_next).performClick();
        Launcher.idle(500);
        assertEquals(app.getString(R.string.please_select_one_answer), alert());
        assertEquals("1", pendingAtBackend());
        assertEquals(1, storedFeedback());

        // a push says feedback is pending, but the visit was answered meanwhile
        app.getDatabase().deleteAllFeedback();
        // Answers the visit directly at the stub, so the backend has nothing pending when the
        // push-flagged notifications screen asks again. The local table was emptied first, so a
        // count of 0 shows nothing was stored from that fetch.
        TestSupport.post("/CustomerFeedbackService.svc/SubmitFeedbackAnswers", "{\"VisitID\":" + visit
                + ",\"SubmitAnswerInfo\":[{\"Question_ID\":7,\"AnswerText\":\"ok\"}]}");
        app.setStringPreference(app.getString(R.string.pref_is_from_push), "push");
        myNotifications(home());
        assertEquals(0, storedFeedback());
    }

    @Test
    public void thanksArrivingAfterTheScreenWasLeftStillClearTheStoredFeedback() throws Exception {
        servedVisit();
        ActivityController<FeedBackActivity> screen = tapFeedback(myNotifications(home()), 0);
        ((RadioGroup) row(screen.get(), 0).findViewById(R.id.check)).check(4);
        // The screen is torn down right after Next and before any idle, so the submit reply
        // arrives with the activity destroyed; the stored row must still be removed.
        screen.get().findViewById(R.id.fragment_feedback_btn_next).performClick();
        screen.pause().stop().destroy();
        Launcher.idle(1000);
        assertEquals(0, storedFeedback());
        assertEquals("0", pendingAtBackend());
    }

    @Test
    public void storedAppointmentAndTicketOpenTheirDetails() throws Exception {
        app.getDatabase().insertAppointment("A007", "Bole", "New SIM card", "2030-01-31", "10:15");
        // Stores one appointment and one ticket locally with no pending feedback, so the list
        // shows these two rows: the appointment at position 0 and the ticket at 1.
        app.getDatabase().insertTicket("B012", "Piassa", "SIM replacement", "2030-01-30", "2030-01-30", "1895000000000", "3", "30/01/2030 17:00");
        ListView list = myNotifications(home());
        assertEquals(2, list.getAdapter().getCount());
        Activity home = (Activity) list.getContext();

        list.performItemClick(null, 0, 0);
        Launcher.idle(500);
        // Each details screen is found by the fragment tag equal to its class's simple name. Back
        // is pressed between the clicks to leave the appointment details before the ticket is
        // opened.
        assertTrue(home.getFragmentManager().findFragmentByTag(AppointmentDetailsFragment.class.getSimpleName()).isVisible());
        home.onBackPressed();
        Launcher.idle(500);

        list.performItemClick(null, 1, 0);
        Launcher.idle(500);
        assertTrue(home.getFragmentManager().findFragmentByTag(TicketDetailsFragment.class.getSimpleName()).isVisible());
        TextView number = home.findViewById(R.id.fragment_ticket_details_tv_ticket_number);
        assertTrue(number.getText().toString().contains("B012"));
    }
}
