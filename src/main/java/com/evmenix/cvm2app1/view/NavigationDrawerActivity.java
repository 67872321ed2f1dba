/*
 * Hosts the fragment screens under a slide-out left menu, with a header button that either toggles
 * that menu or acts as back, depending on setBackArrowIndicator. While started, it listens for
 * "Notify" broadcasts, which re-check the network, and "unregister" broadcasts, which raise a
 * blocking dialog that wipes local user data and returns to login. checkPendingPush either loads
 * feedback directly, when a push flag is stored, or first asks the server for a count through
 * fetchFeedbackList. Either route can end in onNotificationsAvailable, which stores the visit
 * awaiting feedback and refreshes the notifications list. onBackPressed applies per-fragment rules
 * before falling back to the back stack.
 */
package com.evmenix.cvm2app1.view;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.util.ConfigCallback;
import com.evmenix.cvm2app1.fragment.AppointmentDetailsFragment;
import com.evmenix.cvm2app1.fragment.GroupServicesFragment;
import com.evmenix.cvm2app1.fragment.HomeFragment;
import com.evmenix.cvm2app1.fragment.MyAppointmentFragment;
import com.evmenix.cvm2app1.fragment.SelectBranchFragment;
import com.evmenix.cvm2app1.model.NotificationCountModel;
import com.evmenix.cvm2app1.model.clsVisitFeedbackInfo;
import com.google.gson.Gson;

import et.ethiotelecom.mobilebooking.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base activity which extends basic activity to implement sliding menu. This class handles operations for sliding menu and header menu icon
 */
public class NavigationDrawerActivity extends BaseActivity implements View.OnClickListener, ConfigCallback {

    private static final String logTag = NavigationDrawerActivity.class.getName();
    private ImageView drawerButton;
    private DrawerLayout drawerLayout;
    /**
     * When true, the header button behaves as back instead of opening the menu; it is set only
     * through setBackArrowIndicator.
     */
    private boolean isBackArrowShown = false;
    private Dialog loadingDialog;
    /**
     * Kept so onPause can dismiss it; each call to showReRegisterDialog replaces it with a new
     * dialog.
     */
    private Dialog reRegisterDialog;
    /**
     * Registered in onStart and unregistered in onStop, so it only receives broadcasts while the
     * activity is started.
     */
    private BroadcastReceiver notifyReceiver = new NotifyReceiver();

    /**
     * Checks the network connection when a notification broadcast is received
     */
    private class NotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs the same network check as onResume, but with the first flag set to true.
            AppUtils.checkNetworkWithSettings(NavigationDrawerActivity.this, true, false);
        }

    }


    /**
     * Fetches the visit awaiting feedback with its questions, stores it (replacing an earlier row
     * of the same visit) and refreshes a shown "My notifications" list.
     */
    public void onNotificationsAvailable() {
        // The phone number comes from the local user row whose id is stored under USER_ID; -1 is
        // passed when no id is stored.
        String mobileNo = CVMMobilityApplication.getInstance().getDatabase().getUserPhoneWithCode(CVMMobilityApplication.getInstance().getPreferences().getLong(getString(R.string.USER_ID), -1));
        // Falls back to English when no language code has been saved.
        String language = CVMMobilityApplication.getInstance().getPreferences().getString(getString(R.string.languageCode), "en");
        // The call is asynchronous, so this method returns before anything is stored; the first
        // argument is passed empty.
        CVMMobilityApplication.getInstance().getApiService().getVisitFeedbackInfoforCustomer("", mobileNo, language, new Callback<clsVisitFeedbackInfo>() {
            @Override
            public void success(clsVisitFeedbackInfo info, Response response) {
                // A response without a visit id means nothing awaits feedback, so nothing is
                // stored or refreshed.
                if (info.getVisitID() == null || info.getVisitID().isEmpty())
                    return;
                // Deleting first keeps one row per visit, so a repeated notification for the same
                // visit does not add a duplicate.
                CVMMobilityApplication.getInstance().getDatabase().deleteFeedbackByVisitId(info.getVisitID());
                // Questions are stored as one JSON string, and the row is stamped with today's
                // date in dd/MM/yyyy, the same pattern SplashActivity passes to
                // deleteFeedbackBefore.
                CVMMobilityApplication.getInstance().getDatabase().insertFeedback(info.getBranchID(), info.getCustomerID(), info.getVisitID(), info.getVisitTime(),
                        new Gson().toJson(info.getQuestions()), new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date()));
                // The lookup is by the simple class name used as a tag, so refresh runs only if
                // the fragment was added under that tag and still exists.
                MyAppointmentFragment appointmentsFragment = (MyAppointmentFragment)
                        getFragmentManager().findFragmentByTag(MyAppointmentFragment.class.getSimpleName());
                if (appointmentsFragment != null) {
                    appointmentsFragment.refresh();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Like notifyReceiver, this is registered only between onStart and onStop.
     */
    private BroadcastReceiver deviceUnregisterReceiver = new DeviceUnregisterReceiver();

    /**
     * Shows the re-register dialog when the logged in device is unregistered
     */
    private class DeviceUnregisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            showReRegisterDialog();
        }
    }

    private void setupViews() {

        getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        drawerButton = (ImageView) findViewById(R.id.activity_base_img_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // set a custom shadow that overlays the main content when the drawer opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        drawerButton.setOnClickListener(this);
        // Ensures the screen starts with the menu closed.
        closeDrawerIfOpen();
        //Open Reeister Pop UP
        String isDeletedUser = CVMMobilityApplication.getInstance().getPreferences().getString(getString(R.string.pref_delete_user), "false");
        if (isDeletedUser.equalsIgnoreCase("true")) {
            showReRegisterDialog();
            // Reset straight away, so the dialog appears once per stored flag rather than on every
            // start.
            CVMMobilityApplication.getInstance().setStringPreference(getString(R.string.pref_delete_user), "false");
        }

    }

    public void closeDrawerIfOpen() {
        // Expects a fragment to be present in R.id.left_drawer; the drawer view is taken from that
        // fragment.
        View drawer = getFragmentManager().findFragmentById(R.id.left_drawer).getView();
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawers();
        }
    }

    public void setDrawerButtonVisible(boolean visibility) {
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        drawerButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setBackArrowIndicator(boolean enabled) {
        this.isBackArrowShown = enabled;
        drawerButton.setImageResource(enabled ? R.drawable.ic_drawer_back : R.drawable.ic_drawer);
    }

    @Override
    public void onBackPressed() {
        // The top fragment is found by using the last back stack entry's name as a fragment tag,
        // which only works when entries are named with the same tag as their fragment.
        Fragment topFragment = null;
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry backEntry = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1);
            topFragment = getFragmentManager().findFragmentByTag(backEntry.getName());
        }
        // On branch selection, a shown map is switched back to list mode and the entry is popped,
        // both in one press.
        if (topFragment != null && topFragment instanceof SelectBranchFragment) {
            SelectBranchFragment fragment = (SelectBranchFragment) getFragmentManager().findFragmentByTag(
                    SelectBranchFragment.class.getSimpleName());
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                if (fragment.mapContainer.getVisibility() == View.VISIBLE) {
                    fragment.setListMode(true);
                }
                getFragmentManager().popBackStack();
                return;
            }
        }
        // On group services, a shown map is switched to list mode and the press ends there; only a
        // press made while the list is showing pops the entry.
        GroupServicesFragment groupServicesFragment = (GroupServicesFragment) getFragmentManager().findFragmentByTag(
                GroupServicesFragment.class.getSimpleName());
        if (groupServicesFragment != null && groupServicesFragment.isAdded() && groupServicesFragment.isVisible()) {
            if (groupServicesFragment.mapContainer.getVisibility() == View.VISIBLE) {
                groupServicesFragment.setListMode(true);
            } else {
                getFragmentManager().popBackStack();

            }
        } else if (topFragment != null && topFragment instanceof AppointmentDetailsFragment) {
            // From appointment details with no branch selection fragment present, go back normally
            // and refresh the notifications list. Otherwise, pop to and including the branch
            // selection entry; for example, the stack Home, SelectBranch, Details becomes Home.
            if (getFragmentManager().findFragmentByTag(SelectBranchFragment.class.getSimpleName()) == null) {
                super.onBackPressed();
                MyAppointmentFragment appointmentsFragment = (MyAppointmentFragment)
                        getFragmentManager().findFragmentByTag(
                                MyAppointmentFragment.class.getSimpleName());
                if (appointmentsFragment != null) {
                    appointmentsFragment.refresh();
                }
            } else {
                getFragmentManager().popBackStack(
                        SelectBranchFragment.class.getSimpleName(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } else {
            // With one entry left, the activity finishes instead of popping it, so that last
            // screen is never removed on its own.
            if (getFragmentManager().getBackStackEntryCount() == 1)
                this.finish();
            else {
                super.onBackPressed();
            }
        }
    }

    private void toggleDrawer() {
        // Unlike closeDrawerIfOpen, this checks the drawer view for null before using it.
        View drawer = getFragmentManager().findFragmentById(R.id.left_drawer).getView();
        if (drawer != null) {
            if (drawerLayout.isDrawerOpen(drawer)) {
                drawerLayout.closeDrawers();
            } else {
                ((TextView) drawer.findViewById(R.id.fragment_left_menu_txt_home)).setText(getString(R.string.home));
                ((TextView) drawer.findViewById(R.id.fragment_left_menu_txt_settings)).setText(getString(R.string.settings));
                ((TextView) drawer.findViewById(R.id.fragment_left_menu_txt_my_appointments)).setText(getString(R.string.my_notifications));
                ((TextView) drawer.findViewById(R.id.fragment_left_menu_txt_change_number)).setText(getString(R.string.change_mobile_number));
                // The menu labels are reloaded from resources just before the drawer opens, so
                // they show the current string resources.
                drawerLayout.openDrawer(drawer);
            }
        }
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_base_img_drawer) {
            // The same button acts as back while the back arrow is shown.
            if (isBackArrowShown) {
                onBackPressed();
            } else {
                toggleDrawer();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // The messaging token is fetched asynchronously and saved under device_id; setupViews runs
        // without waiting for it.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            // On failure, whatever token is already stored stays unchanged.
                            Log.w(logTag, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        CVMMobilityApplication.getInstance().setStringPreference(getString(R.string.device_id), token);

                    }
                });
        setupViews();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are dismissed on pause so no dialog window stays attached to a paused activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (reRegisterDialog != null && reRegisterDialog.isShowing()) {
            reRegisterDialog.dismiss();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.checkNetworkWithSettings(this, false, false);

    }


    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("Notify");
        // Both actions are plain strings registered on this context, not through a local broadcast
        // manager.
        registerReceiver(notifyReceiver, intentFilter);
        IntentFilter deviceUnregisterFilter = new IntentFilter("unregister");
        registerReceiver(deviceUnregisterReceiver, deviceUnregisterFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This must stay paired with the registration in onStart; unregistering a receiver that is
        // not registered throws.
        unregisterReceiver(notifyReceiver);
        unregisterReceiver(deviceUnregisterReceiver);
    }

    @Override
    public void onConfigReady() {
        CVMMobilityApplication.getInstance().getApiService();

    }

    /**
     * Brings the home screen, which HomeActivity adds first, back to the front.
     */
    public void openHome() {
        closeDrawerIfOpen();
        // Pops every entry above the one named after HomeFragment and keeps that entry (flag 0);
        // if no entry has that name, nothing is popped.
        getFragmentManager().popBackStack(HomeFragment.class.getSimpleName(), 0);
    }

    public void showReRegisterDialog() {
        // A new dialog is built on each call, and the field refers only to the latest one.
        reRegisterDialog = new Dialog(this);
        reRegisterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reRegisterDialog.setContentView(R.layout.custom_dialog_three_buttons);
        // Back and outside touches cannot cancel it, so the OK button is the only way out.
        reRegisterDialog.setCancelable(false);
        reRegisterDialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) reRegisterDialog.findViewById(R.id.dialog_custom_alert_tv_title);

        TextView tvMessage = (TextView) reRegisterDialog.findViewById(R.id.dialog_custom_alert_tv_message);

        Button btnYes = (Button) reRegisterDialog.findViewById(R.id.dialog_custom_alert_btn_1);

        Button btnNo = (Button) reRegisterDialog.findViewById(R.id.dialog_custom_alert_btn_2);

        Button btnCancel = (Button) reRegisterDialog.findViewById(R.id.dialog_custom_alert_btn_3);

        // Only the first of the layout's three buttons is used.
        btnNo.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        tvMessage.setText(getString(R.string.device_re_register));
        btnYes.setText(getString(R.string.ok));
        tvTitle.setText(getString(R.string.app_name));


        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reRegisterDialog.dismiss();
                // The push token is read before the preferences are cleared and written back
                // afterwards, so it survives the wipe.
                String token = CVMMobilityApplication.getInstance().getPreferences().getString(getString(R.string.device_id), "");
                // commit writes synchronously, so the cleared state is saved before login starts.
                CVMMobilityApplication.getInstance().getPreferences().edit().clear().commit();
                CVMMobilityApplication.getInstance().getDatabase().deleteAllUsers();
                CVMMobilityApplication.getInstance().getDatabase().deleteAllAppointments();
                CVMMobilityApplication.getInstance().getDatabase().deleteAllFeedback();
                CVMMobilityApplication.getInstance().getDatabase().deleteAllTickets();

                CVMMobilityApplication.getInstance().setStringPreference(getString(R.string.device_id), token);
                Intent intent = new Intent(NavigationDrawerActivity.this, LoginActivity.class);
                overridePendingTransition(0, 0);
                startActivity(intent);
                // Finishing removes this screen, so back from login does not return to it.
                finish();
            }
        });

        try {
            // show can throw if this activity's window is gone; the exception is only printed.
            reRegisterDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void fetchFeedbackList() {
        // Skipped while finishing, so no progress dialog is shown on a closing activity.
        if (!isFinishing()) {
            final ProgressDialog progressDialog = AppUtils.showProgressDialog(this, getString(R.string.please_wait), true);
            String mobileNo = CVMMobilityApplication.getInstance().getDatabase().getUserPhoneWithCode(CVMMobilityApplication.getInstance().getPreferences().getLong(getString(R.string.USER_ID), -1));
            try {
                CVMMobilityApplication.getInstance().getNavigationService().getFeedbackList(mobileNo, new Callback<NotificationCountModel>() {
                    @Override
                    public void success(NotificationCountModel countModel, Response response) {
                        AppUtils.dismissActivityProgress(NavigationDrawerActivity.this, progressDialog);
                        // A positive count loads the feedback details and clears the push flag,
                        // but only if the network check passes again.
                        if (countModel.getResponseCount() > 0) {
                            if (AppUtils.checkNetworkWithSettings(NavigationDrawerActivity.this, true, false)) {
                                onNotificationsAvailable();
                                CVMMobilityApplication.getInstance().setStringPreference(getString(R.string.pref_is_from_push), "");
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The progress dialog is closed on both success and failure.
                        AppUtils.dismissActivityProgress(NavigationDrawerActivity.this, progressDialog);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void checkPendingPush() {
        try {

            // A non-empty flag means a push is pending, so details are fetched straight away; an
            // empty flag means the server is first asked for a count.
            String isPush = CVMMobilityApplication.getInstance().getPreferences().getString(getString(R.string.pref_is_from_push), "");

            if (!isPush.equalsIgnoreCase("")) {
                if (AppUtils.checkNetworkWithSettings(NavigationDrawerActivity.this, false, false)) {
                    onNotificationsAvailable();
                    // Cleared only after the network check passes, so when offline the pending
                    // push is tried again on the next call.
                    CVMMobilityApplication.getInstance().setStringPreference(getString(R.string.pref_is_from_push), "");
                }
            } else {
                if (AppUtils.checkNetworkWithSettings(NavigationDrawerActivity.this, false, false)) {
                    fetchFeedbackList();


                }
            }
        } catch (Exception e) {
            // Any exception here is printed and otherwise ignored.
            e.printStackTrace();
        }


    }
}
