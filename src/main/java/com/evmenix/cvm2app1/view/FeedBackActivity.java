package com.evmenix.cvm2app1.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.evmenix.cvm2app1.fragment.FeedbackFragment;

import et.ethiotelecom.mobilebooking.R;

/**
 * Hosts FeedbackFragment for one stored visit feedback. The "feedback_id" extra selects the stored
 * row and is passed on as the fragment's int argument. Without that extra the fragment gets no
 * arguments.
 */
public class FeedBackActivity extends NavigationDrawerActivity {

    private void setupViews() {
        FeedbackFragment feedbackFragment = new FeedbackFragment();

        // Checked first because getIntExtra would give 0 for a missing extra, and 0 would be sent
        // as a real id.
        if (getIntent().hasExtra("feedback_id")) {
            Bundle bundle = new Bundle();
            bundle.putInt("feedback_id", getIntent().getIntExtra("feedback_id", 0));
            feedbackFragment.setArguments(bundle);
        }

        FragmentManager fmManager = getFragmentManager();
        FragmentTransaction ftTransaction = fmManager.beginTransaction();
        // add, not replace: onCreate runs this only when there is no saved state, so the container
        // is empty.
        ftTransaction.add(R.id.activity_base_frame_container, feedbackFragment, FeedbackFragment.class.getSimpleName());
        // The only back stack entry, so Back (or the fragment's back arrow) finishes the activity.
        ftTransaction.addToBackStack(FeedbackFragment.class.getSimpleName());
        ftTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null)
            setupViews();
    }

}
