/*
 * Hosts PhoneNumberFragment for registration inside the drawer layout. On first creation it copies
 * the name and language index from the launching intent into the fragment's arguments and adds
 * From set to the registration string. It then adds the fragment to the frame container and to the
 * back stack. The lifecycle overrides only log each transition.
 */
package com.evmenix.cvm2app1.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.evmenix.cvm2app1.fragment.PhoneNumberFragment;

import et.ethiotelecom.mobilebooking.R;

public class PhoneNumberVerificationActivity extends NavigationDrawerActivity {
    private static final String TAG = PhoneNumberVerificationActivity.class.getName();

    private void setupViews() {
        PhoneNumberFragment phoneNumberFragment = new PhoneNumberFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the registration string under the key From, while the other two
        // keys come from string resources.
        bundle.putString("From", getString(R.string.registration));
        bundle.putString(getString(R.string.Bundle_Name), getIntent().getStringExtra(getString(R.string.Bundle_Name)));
        // getExtras() must not be null, so this activity must be started with extras, as
        // LoginActivity does. A missing language key reads as 0.
        bundle.putInt(getString(R.string.Bundle_Language), getIntent().getExtras().getInt(getString(R.string.Bundle_Language)));
        phoneNumberFragment.setArguments(bundle);
        FragmentManager fmManager = getFragmentManager();
        FragmentTransaction ftTransaction = fmManager.beginTransaction();
        ftTransaction.add(R.id.activity_base_frame_container, phoneNumberFragment, PhoneNumberFragment.class.getSimpleName());
        // The back stack entry name and the tag are both the class name.
        ftTransaction.addToBackStack(PhoneNumberFragment.class.getSimpleName());
        ftTransaction.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, TAG + " ^^^^^^^^^^^^^^^^^^^^  OnCreate  ^^^^^^^^^^^^^^^^^^^^");
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null)
            setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, TAG + " ^^^^^^^^^^^^^^^^^^^^  OnDestroy  ^^^^^^^^^^^^^^^^^^^^");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, TAG + " ^^^^^^^^^^^^^^^^^^^^  OnPause  ^^^^^^^^^^^^^^^^^^^^");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, TAG + " ^^^^^^^^^^^^^^^^^^^^  OnResume  ^^^^^^^^^^^^^^^^^^^^");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, TAG + " ^^^^^^^^^^^^^^^^^^^^  OnStart  ^^^^^^^^^^^^^^^^^^^^");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, TAG + " ^^^^^^^^^^^^^^^^^^^^  OnStop  ^^^^^^^^^^^^^^^^^^^^");
    }
}
