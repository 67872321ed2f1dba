/*
 * Hosts the home screen inside the drawer layout and handles launches that carry a from extra. On
 * a fresh start it clears tagged back stack entries and stores the launch intent. It then adds
 * HomeFragment and puts it on the back stack under its class name. A local broadcast registration
 * for registrationComplete is made in onResume and undone in onPause.
 */
package com.evmenix.cvm2app1.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.fragment.HomeFragment;
import com.evmenix.cvm2app1.util.AppUtils;

import et.ethiotelecom.mobilebooking.R;

public class HomeActivity extends NavigationDrawerActivity {

    private static final String TAG = HomeActivity.class.getName();
    private Intent intent;
    private BroadcastReceiver registrationReceiver;

    /**
     * Each pass reads the topmost entry and requests a pop when a fragment is tagged with that
     * entry's name. HomeFragment is both tagged and stacked under its class name, so an earlier
     * home entry matches.
     */
    private void popTaggedFragments() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                FragmentManager.BackStackEntry backstackentry = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1);
                Fragment fragmentup = getFragmentManager().findFragmentByTag(backstackentry.getName());
                if (fragmentup != null) {
                    getFragmentManager().popBackStack();
                }
            }
        }
    }

    private void addHomeFragment() {
        HomeFragment homeFragment = new HomeFragment();

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Bundle bundleData = new Bundle();


        // The from extra selects this path: its value goes into the fragment's arguments and is
        // saved under pref_is_from_push.
        if (intent.hasExtra("from")) {
            bundleData.putString("from", intent.getStringExtra("from"));
            // onNotificationsAvailable runs only when the network check passes, while the argument
            // and the preference are stored either way.
            if (AppUtils.checkNetworkWithSettings(this, true, false)) {
                onNotificationsAvailable();
            }
            CVMMobilityApplication.getInstance().setStringPreference(getString(R.string.pref_is_from_push), intent.getStringExtra("from"));
            homeFragment.setArguments(bundleData);
        } else {
            // Otherwise asks the backend whether feedback is pending.
            checkPendingPush();
        }

        ft.add(R.id.activity_base_frame_container, homeFragment, HomeFragment.class.getSimpleName());

        // The back stack name and the tag are both the class name, which lets popTaggedFragments
        // match this entry later.
        ft.addToBackStack(HomeFragment.class.getSimpleName());
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popTaggedFragments();
        // The intent must be captured before addHomeFragment, which reads it.
        intent = getIntent();
        onNewIntent(intent);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null)
            addHomeFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only replaces the field. addHomeFragment reads it only during onCreate, so an intent
        // that arrives for a running instance changes nothing on screen.
        this.intent = intent;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // registrationReceiver is never assigned, so register and unregister
        // receive null.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This registration pairs with the unregister in onPause, so it lasts only while the
        // activity is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter("registrationComplete"));

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
