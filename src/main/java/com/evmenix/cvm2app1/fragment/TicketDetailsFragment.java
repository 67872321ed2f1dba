package com.evmenix.cvm2app1.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.view.HomeActivity;
import com.evmenix.cvm2app1.view.NavigationDrawerActivity;

import et.ethiotelecom.mobilebooking.R;

/**
 * Shows an issued walk-in ticket: number, customers waiting ahead, branch, service and date.
 * It is opened right after issuing (ConfirmTicketFragment, HIDE_BUTTON false) and from the
 * stored list (MyAppointmentFragment, HIDE_BUTTON true). The two callers put the ticket number
 * and the waiting count under different keys, so both are read.
 */
public class TicketDetailsFragment extends Fragment {

    /**
     * Set in onAttach; updateHostActivity looks up the host's views through it, so it must not run
     * before attach.
     */
    private Activity activity;
    private TextView ticketNumberText = null;
    private TextView waitingText = null;
    private TextView branchText = null;
    private TextView serviceText = null;
    private TextView dateText = null;

    private LinearLayout footerLayout = null;

    private Bundle arguments;

    public TicketDetailsFragment() {
    }

    /**
     * Hides the host's direction and list/map controls and locks the drawer closed; onResume
     * repeats this so it stays in effect after returning to the screen.
     */
    private void updateHostActivity() {
        // The host layout must contain these views; a missing id gives null here and the call
        // throws.
        activity.findViewById(R.id.activity_base_btn_getdirection).setVisibility(View.GONE);
        activity.findViewById(R.id.activity_base_toggle_listmap).setVisibility(View.GONE);

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ((TextView) activity.findViewById(R.id.activity_base_txt_title)).setText(getString(R.string.ticket_details));

        ((NavigationDrawerActivity) activity).setBackArrowIndicator(true);
    }

    private void initViews(View view) {
        // Null when the fragment was created without setArguments; loadArguments then leaves every
        // label empty.
        arguments = getArguments();

        updateHostActivity();

        ticketNumberText = (TextView) view.findViewById(R.id.fragment_ticket_details_tv_ticket_number);
        waitingText = (TextView) view.findViewById(R.id.fragment_ticket_details_tv_waiting);
        branchText = (TextView) view.findViewById(R.id.fragment_ticket_details_tv_branch);
        serviceText = (TextView) view.findViewById(R.id.fragment_ticket_details_tv_service);
        dateText = (TextView) view.findViewById(R.id.fragment_ticket_details_tv_date);

        footerLayout = (LinearLayout) view.findViewById(R.id.fragment_ticket_details_ll_footer);

        Button doneButton = (Button) view.findViewById(R.id.fragment_ticket_details_btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // HomeActivity is started with no animation and this activity is finished.
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
                // Finishing removes this activity, so Back from HomeActivity does not return to
                // the ticket.
                getActivity().finish();
            }
        });

        AppUtils.refreshAdvertisement(activity);
    }

    /**
     * Fills in the ticket from the arguments. Without arguments the labels stay empty.
     */
    private void loadArguments() {
        if (arguments != null) {
            branchText.setText(arguments.getString(getString(R.string.TITLE), ""));
            serviceText.setText(arguments.getString(getString(R.string.SERVICE), ""));

            // ConfirmTicketFragment puts the number under TICKETNUMBER, MyAppointmentFragment
            // under APPO_NO.
            String ticketNumber = arguments.getString(getString(R.string.TICKETNUMBER));
            // getString without a default gives null for a missing key, which is what triggers the
            // APPO_NO fallback.
            if (ticketNumber == null) {
                ticketNumber = arguments.getString(getString(R.string.APPO_NO), "");
            }
            ticketNumberText.setText(ticketNumber);

            // Both callers put an int: ConfirmTicketFragment under NUMBEROFWAITING,
            // MyAppointmentFragment under number_of_waiting.
            int numberOfWaiting;
            // containsKey is needed because getInt gives 0 for a missing key, and 0 is also a real
            // waiting count.
            if (arguments.containsKey(getString(R.string.NUMBEROFWAITING))) {
                numberOfWaiting = arguments.getInt(getString(R.string.NUMBEROFWAITING));
            } else {
                // With neither key present this reads 0, so the screen shows 0.
                numberOfWaiting = arguments.getInt(getString(R.string.number_of_waiting));
            }
            // String.valueOf matters: setText(int) would treat the count as a string resource id
            // and throw.
            waitingText.setText(String.valueOf(numberOfWaiting));

            // Both callers also pass ENGLISH_DATE as yyyy-MM-dd. It is shown in the pattern
            // ConfirmTicketFragment uses for DATE, so a ticket reads the same from both screens.
            // DATE is shown as it is when ENGLISH_DATE is missing or does not parse.
            String date = "";
            String englishDate = arguments.getString(getString(R.string.ENGLISH_DATE));
            if (englishDate != null) {
                date = AppUtils.convertDatePattern("yyyy-MM-dd", englishDate, "EEE, MMM dd yyyy");
            }
            if (date.equals("")) {
                date = arguments.getString(getString(R.string.DATE), "");
            }
            dateText.setText(date);

            // HIDE_BUTTON true (opened from the stored list) hides the footer with Done.
            if (arguments.getBoolean(getString(R.string.HIDE_BUTTON))) {
                footerLayout.setVisibility(View.GONE);
            } else {
                footerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The activity is kept here because the host views are looked up on it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Views must exist before loadArguments, because it writes straight into the text fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from the XML are dropped and
        // the view is returned unattached.
        View root = inflater.inflate(R.layout.fragment_ticket_details, null);
        initViews(root);
        loadArguments();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHostActivity();
    }

}
