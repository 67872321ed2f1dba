/*
 * Opens the service list for the branch held in the application singleton, inside the shared
 * drawer layout. On first creation it clears one notification and picks the grouped or the plain
 * service fragment from the GroupServices setting. It fills the fragment's arguments from the
 * branch and adds it to the frame container without a back stack entry. Back closes the activity
 * itself.
 */
package com.evmenix.cvm2app1.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.fragment.FeedbackFragment;
import com.evmenix.cvm2app1.fragment.GroupServicesFragment;
import com.evmenix.cvm2app1.fragment.SelectBranchFragment;
import com.evmenix.cvm2app1.model.Branch;
import com.evmenix.cvm2app1.util.AppUtils;

import et.ethiotelecom.mobilebooking.R;

public class GetTicketActivity extends NavigationDrawerActivity {

    private void setupViews() {
        Bundle arguments = new Bundle();
        Log.e("CEM Mobile", "initializeComponents");
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted under id 8018, if it is still shown.
        nMgr.cancel(8018);
        Branch branch = CVMMobilityApplication.getInstance().branch;
        // Without a branch nothing is added, and the container stays empty.
        if (branch != null) {

            Log.e("CEM Mobile", "branch != null");

            Fragment branchFragment;

            // With GroupServices on (non-zero) the grouped service list opens, as on the home
            // screen; 0 opens the plain service list.
            if (CVMMobilityApplication.getInstance().getGroupServices() != 0) {
                branchFragment = new GroupServicesFragment();
            } else {
                branchFragment = new SelectBranchFragment();
            }
            arguments.putInt(getString(R.string.BRANCH_ID), branch.getID());
            arguments.putString(getString(R.string.TITLE), AppUtils.localizedBranchName(getApplicationContext(), branch));
            arguments.putDouble(getString(R.string.LATITUDE), branch.getLatitude());
            arguments.putDouble(getString(R.string.LONGITUDE), branch.getLongitude());
            // The current position below is set to the branch's own coordinates, so the distance
            // between them is 0.
            arguments.putDouble(getString(R.string.DISTANCE), 0);

            arguments.putDouble(getString(R.string.CURRENT_LATITUDE), branch.getLatitude());
            arguments.putDouble(getString(R.string.CURRENT_LONGITUDE), branch.getLongitude());

            branchFragment.setArguments(arguments);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // This transaction is not added to the back stack, so back has no fragment entry to
            // pop here.
            transaction.add(R.id.activity_base_frame_container, branchFragment, FeedbackFragment.class.getSimpleName());
            transaction.commit();

        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the activity directly instead of using the inherited handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null)
            setupViews();
    }

}
