/*
 * An IntentService that watches a beacon region and, when the user enters it, decides which
 * notification to show. The first beacon's minor becomes branchId. fetchNearestBranches checks
 * that this branch is in the list the API returns, fetchCustomerAppointments then loads the user's
 * appointments, and storeTodaysAppointments keeps the ones for that branch dated today.
 * showVerdictNotification then chooses between offering a ticket, offering check-in and stating
 * the check-in window, and posts notification 8018. requestPending stops a second request chain
 * from starting while one is running. lastNotificationTime, lastNotifiedBranchId and
 * dailyNotificationPending together limit repeat notifications for the same branch. AlarmReceiver
 * reads branchId and sets dailyNotificationPending through the static instance.
 */
package com.evmenix.cvm2app1;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.estimote.coresdk.service.BeaconManager;
import com.evmenix.cvm2app1.model.AppointmentSettingsX;
import com.evmenix.cvm2app1.model.Branch;
import com.evmenix.cvm2app1.model.BranchModel;
import com.evmenix.cvm2app1.model.GetAllCustomerAppointmentsModel;
import com.evmenix.cvm2app1.model.MyAppointmentModel;
import com.evmenix.cvm2app1.model.clsCustomerAppointmentInfo;
import com.evmenix.cvm2app1.retrofit.RetrofitInterface;
import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.view.GetTicketActivity;
import com.evmenix.cvm2app1.view.HomeActivity;

import et.ethiotelecom.mobilebooking.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class MyService extends IntentService {

    /**
     * Toasts have to be shown on the main looper, and showDebugMessage is also called from timer
     * and SDK callback threads; only messages with what == 1 are handled.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String message = (String) msg.obj;
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Set in onCreate and never cleared; AlarmReceiver reaches the service through it.
     */
    private static MyService instance;
    private BeaconManager beaconManager;
    /**
     * Taken from the entering beacon's minor, or set by the timer when scanning is off;
     * AlarmReceiver reads it for check-in. It is 0 before any beacon has been seen.
     */
    private int branchId;
    /**
     * Branch of the last posted notification; the repeat limit in fetchNearestBranches applies
     * only while branchId still equals it, so a different branch is never held back.
     */
    private int lastNotifiedBranchId;
    private String branchName = null;
    private ArrayList<Branch> nearbyBranches;
    /**
     * Today's appointments at branchId, rebuilt on each appointments response;
     * showVerdictNotification uses only the first entry.
     */
    private ArrayList<MyAppointmentModel> appointments;
    /**
     * Null until the first notification is shown; it also moves forward whenever an entry is held
     * back inside the 2700-second window.
     */
    private Date lastNotificationTime = null;
    /**
     * Set by the cancel button through AlarmReceiver and cleared each time a notification is
     * shown; while it is set, isSameDay can block notifications.
     */
    private boolean dailyNotificationPending = false;
    /**
     * When false, the beacon scan is skipped and onHandleIntent runs the branch lookup once, from
     * a timer.
     */
    private boolean beaconScanningEnabled = true;
    /**
     * True while a branch or appointments request is out; ranging reports meanwhile start no
     * second request chain.
     */
    private boolean requestPending = false;

    public static MyService getInstance() {
        return instance;
    }

    public MyService() {
        // The string names the IntentService's worker thread.
        super("HelloIntentService");
    }

    /**
     * fetchNearestBranches passes zeros and a null list. org.json drops a key that is put with
     * null, so the body holds only the four numeric fields, each set to zero.
     */
    private String buildNearestBranchesRequest(double latitude, double longitude, int branchesInNumberIn, int branchesInDistanceIn, ArrayList<Branch> branchesInOut) {
        JSONObject Json = new JSONObject();
        try {
            Json.put("LatitudeIn", latitude);
            Json.put("LongitudeIn", longitude);
            Json.put("NumberOfNearestBranchesToReturnIn", branchesInNumberIn);
            Json.put("DistanceOfNearestBranchesToReturnIn", branchesInDistanceIn);
            Json.put("BranchesOut", branchesInOut);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Json.toString();
    }

    /**
     * Called with branch 0 and an empty customer id, so the phone number is the only user-specific
     * field.
     */
    private String buildCustomerAppointmentsRequest(int branchId, String custId, String phoneWithCode) {
        JSONObject Json = new JSONObject();
        try {
            Json.put("BranchIDIn", branchId);
            Json.put("CustomerIDIn", custId);
            Json.put("CustomerMobileNoIn", phoneWithCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Json.toString();
    }

    /**
     * Logs the message and queues it for the handler, which toasts it on the main thread.
     */
    private void showDebugMessage(String message) {
        Log.e("MyService", "===============================| " + message + " |===============================");
        handler.obtainMessage(1, message).sendToTarget();
    }

    /**
     * The text the notification shows is reasonCall, used both for the expanded big-text style and
     * for the ticker. Each call also updates the state that fetchNearestBranches uses to limit
     * repeats.
     */
    private void showNotification(String title, String message, String reasonCall, boolean getTicket, boolean checkIn) {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification opens HomeActivity; CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance that is already on the stack.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Action getTicketAction = null;
        if (getTicket) {
            Intent ticketIntent = new Intent(this, GetTicketActivity.class);
            ticketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The get-ticket button opens GetTicketActivity directly and sends no broadcast, so it
            // never reaches AlarmReceiver's GET_TICKET_ACTION branch.
            PendingIntent pendingTicketIntent = PendingIntent.getActivity(this, 0, ticketIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            getTicketAction = new Notification.Action(0, getString(R.string.get_ticket), pendingTicketIntent);
        }

        Notification.Action checkInAction = null;
        if (checkIn) {
            Intent check = new Intent();
            check.setAction("CHECK_IN_ACTION");
            // The check-in and cancel broadcasts share request code 12345 but have different
            // actions, so they stay two separate PendingIntents. The intents name no component, so
            // they go to receivers whose filters match these actions; AlarmReceiver's onReceive
            // handles both.
            PendingIntent pCheckIntent = PendingIntent.getBroadcast(this,12345, check, PendingIntent.FLAG_UPDATE_CURRENT);
            checkInAction = new Notification.Action(0, getString(R.string.check_in), pCheckIntent);
        }

        Intent cIntent = new Intent();
        cIntent.setAction("CANCEL_ACTION");
        PendingIntent pCancelIntent = PendingIntent.getBroadcast(this,12345, cIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Action cancelAction = new Notification.Action(0, getString(R.string.cancel), pCancelIntent);

        Notification.BigTextStyle style = new Notification.BigTextStyle()
                .bigText(reasonCall);

        Notification.Builder builder;
        // At most one of the get-ticket and check-in buttons is added, and get-ticket wins if both
        // flags are set; showVerdictNotification never sets both. The cancel button is always
        // added below.
        if (getTicket) {
            builder = new Notification.Builder(this)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(title)
                    .setStyle(style)
                    .setTicker(reasonCall)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            builder.addAction(getTicketAction);
        } else if (checkIn) {
            builder = new Notification.Builder(this)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(title)
                    .setStyle(style)
                    .setTicker(reasonCall)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            builder.addAction(checkInAction);
        } else {
            builder = new Notification.Builder(this)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(title)
                    .setStyle(style)
                    .setTicker(reasonCall)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
        }
        builder.addAction(cancelAction);
        Notification notification = builder.build();
        // Adds the default vibration and sound to the notification after it is built.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // With the fixed id 8018, a later notify replaces this notification and AlarmReceiver can
        // cancel it.
        notificationManager.notify(8018, notification);

        // Records the time and branch that the repeat limit compares against, and clears the daily
        // hold, so a hold lasts only until the next notification is shown.
        lastNotificationTime = new Date();
        lastNotifiedBranchId = branchId;
        dailyNotificationPending = false;
    }

    /**
     * Replaces the list on every call, so a null or empty input leaves no appointments, which
     * leads to the get-ticket verdict. An entry is kept only if its branch id equals branchId and
     * its day text exactly equals today's date formatted as dd/MM/yyyy; a day written in any other
     * form never matches.
     */
    private void storeTodaysAppointments(List<clsCustomerAppointmentInfo> appointmentTicketInfoOut) {
        appointments = new ArrayList<>();
        if (appointmentTicketInfoOut != null && appointmentTicketInfoOut.size() != 0) {
            Log.e("Stage", "Number of appointments in = " + appointmentTicketInfoOut.size());
            for (clsCustomerAppointmentInfo appointment : appointmentTicketInfoOut) {
                int branchId = appointment.getBranch().getID();
                if (branchId == this.branchId) {
                    Date today = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    if (dateFormat.format(today).equals(appointment.getAppointmentDay())) {
                        MyAppointmentModel model = new MyAppointmentModel();
                        model.setBranchName(AppUtils.localizedBranchName(getApplicationContext(), appointment.getBranch()));
                        model.setService(AppUtils.localizedServiceName(getApplicationContext(), appointment.getService()));
                        model.setDate(appointment.getAppointmentDay());
                        model.setTime(appointment.getAppointmentTime());
                        appointments.add(model);
                    }
                }
            }

            Log.e("Stage", "Number of appointments out = " + appointments.size());
        } else {
            Log.e("Stage", "Number of appointments in = 0");
        }
    }

    /**
     * Despite the name, it returns true only while dailyNotificationPending is set and both dates
     * fall on the same calendar day in the device's time zone. It compares formatted date strings,
     * so no calendar arithmetic is needed.
     */
    private boolean isSameDay(Date now, Date notificationTime) {
        if (!dailyNotificationPending) {
            return false;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String dateNow = dateFormat.format(now);
        String date = dateFormat.format(notificationTime);
        return dateNow.equals(date);
    }

    /**
     * Linear search by branchId. On a match it stores the localized name used in the welcome text
     * and sets the Branch on the application object; an empty list returns false.
     */
    private boolean findCurrentBranch(List<Branch> branches) {
        for (Branch branch : branches) {
            if (branch.getID() == branchId) {
                branchName = AppUtils.localizedBranchName(getApplicationContext(), branch);
                CVMMobilityApplication.getInstance().branch = branch;
                Log.e("Stage", "BranchName = " + branchName);
                return true;
            }
        }

        return false;
    }

    private void logAborted() {
        Log.e("Stage", "Aborted");
    }

    /**
     * Builds the verdict from the first of today's appointments, when there is one. Check-in
     * timing is checked only when the settings require check-in; otherwise the message only says
     * that check-in is not required.
     */
    private void showVerdictNotification() {
        String message;
        String title;
        boolean getTicket = false;
        boolean checkIn = false;
        AppointmentSettingsX appointmentSettings = CVMMobilityApplication.getInstance().appointmentSettings;

        String welcomeMessage = String.format(getString(R.string.welcome_message), getString(R.string.company_name), branchName);
        if (appointments.size() > 0) {
            String time = AppUtils.formatTimeLocalized(appointments.get(0).getTime(), getApplicationContext());
            String appointmentMessage = welcomeMessage + String.format(getString(R.string.appointment_details_message), time, appointments.get(0).getService());
            // Until the settings request has succeeded appointmentSettings is null, and check-in
            // counts as not required.
            if (appointmentSettings != null && appointmentSettings.RequireCheckInAppointments) {
                Date now = new Date();

                String timeAppointment = appointments.get(0).getTime();
                Date dateTime = AppUtils.parseDateTime(appointments.get(0).getDate(), timeAppointment);
                // The window runs from the appointment time minus the before-span to the
                // appointment time plus the after-span, both in minutes. For example, an
                // appointment at 10:00 with spans of 15 and 10 gives 09:45 to 10:10; the 60L
                // factor keeps the arithmetic in long.
                Date before = new Date(dateTime.getTime() - appointmentSettings.AvailableTimeSpanToCheckInBeforeAppointmentTime * 60L * 1000L);
                Date after = new Date(dateTime.getTime() + appointmentSettings.AvailableTimeSpanToCheckInAfterAppointmentTime * 60L * 1000L);

                // Negative shows the window's start and end, zero offers the check-in button, and
                // positive adds the late and take-ticket texts along with the get-ticket button.
                int verdict = AppUtils.compareToRange(now, before, after);
                if (verdict < 0) {
                    String start = AppUtils.formatTime(before, getApplicationContext());
                    String end = AppUtils.formatTime(after, getApplicationContext());
                    message = appointmentMessage + " " + String.format(getString(R.string.range_message), start, end);
                } else if (verdict == 0) {
                    message = appointmentMessage + " " + getString(R.string.check_in_message);
                    checkIn = true;
                } else {
                    message = appointmentMessage + " " + getString(R.string.late_message) + " " + getString(R.string.take_ticket_message);
                    getTicket = true;
                }
            } else {
                message = appointmentMessage + " " + getString(R.string.not_required_message);
            }

            title = getString(R.string.app_name);
            Log.e("Stage", "Verdict = " + message);
        } else {
            // With no appointment today at this branch, the user is offered a ticket.
            message = welcomeMessage + " " + getString(R.string.take_ticket_message);
            title = getString(R.string.app_name);
            getTicket = true;
            Log.e("Stage", "Verdict = " + message);
        }

        // The welcome text goes into the message parameter, and the full verdict goes into
        // reasonCall, which is what the notification displays.
        showNotification(title, welcomeMessage, message, getTicket, checkIn);
    }

    /**
     * Second step of the chain, called only after the branch has been found. It looks up the
     * user's phone number the same way AlarmReceiver does. A result code other than 0 clears
     * requestPending but shows nothing. When apiService is null nothing is sent and requestPending
     * is left unchanged.
     */
    private void fetchCustomerAppointments() {
        RetrofitInterface apiService = CVMMobilityApplication.getInstance().getApiService();
        if (apiService != null) {
            try {
                String request = buildCustomerAppointmentsRequest(0, "", CVMMobilityApplication.getInstance().getDatabase().getUserPhoneWithCode(CVMMobilityApplication.getInstance().getPreferences().getLong(this.getString(R.string.USER_ID), -1)));
                // Set only after the request is built, so an exception while building it leaves
                // the flag clear.
                requestPending = true;
                apiService.getAllCustomerAppointments(new TypedByteArray(this.getString(R.string.wsHeader), request.getBytes("utf-8")), new Callback<GetAllCustomerAppointmentsModel>() {

                    @Override
                    public void success(GetAllCustomerAppointmentsModel model, Response response) {
                        requestPending = false;
                        if (model != null) {
                            if (model.GetAllCustomerAppointmentsResult().getCode() == 0) {
                                storeTodaysAppointments(model.getAppointmentTicketInfoOut());
                                showVerdictNotification();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        requestPending = false;
                        logAborted();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First step of the chain, run on each region entry. It returns at once while a request is
     * running. For a repeat entry at the last notified branch it also stops when the daily hold
     * applies or when fewer than 2700 seconds (45 minutes) have passed since lastNotificationTime.
     */
    private void fetchNearestBranches() {
        if (requestPending) {
            return;
        }
        if (lastNotificationTime != null && lastNotifiedBranchId == branchId) {
            Date now = new Date();
            if (isSameDay(now, lastNotificationTime)) {
                showDebugMessage("Notifications ignored for the rest of the day");
                return;
            }

            // Seconds elapsed since the last notification or the last held-back entry.
            long notificationTimeout = (now.getTime() - lastNotificationTime.getTime()) / 1000;
            if (notificationTimeout < 2700L) {
                // Resetting the time restarts the 2700-second wait on every entry inside it. For
                // example, entries every 30 minutes at the same branch never get past this check.
                lastNotificationTime = new Date();
                showDebugMessage(String.format("Notifications due in %d", 2700L));
                return;
            }
        }

        RetrofitInterface apiService = CVMMobilityApplication.getInstance().getApiService();
        if (apiService != null) {
            try {
                // All coordinates and counts are zero; what follows depends on the returned list
                // containing the beacon's branch id.
                String request = buildNearestBranchesRequest(0, 0, 0, 0, null);
                requestPending = true;
                apiService.getNearestBranches(new TypedByteArray(this.getString(R.string.wsHeader), request.getBytes("utf-8")), new Callback<BranchModel>() {

                    @Override
                    public void success(BranchModel model, Response response) {
                        // Cleared before the result is inspected, so a bad code or a missing
                        // branch does not block later entries.
                        requestPending = false;
                        if (model != null) {
                            if (model.GetNearestBranchesResult().getCode() == 0) {
                                nearbyBranches = new ArrayList<>();
                                nearbyBranches.addAll(model.getBranchesOut());
                                if (findCurrentBranch(model.getBranchesOut())) {
                                    fetchCustomerAppointments();
                                } else {
                                    Log.e("Stage", "No branch found with id = " + branchId);
                                    logAborted();
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        requestPending = false;
                        logAborted();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the SDK manager, sets the listener and then connects. Monitoring can start only once
     * the SDK service is ready, so the region is registered inside that callback. onCreate calls
     * this once per service instance.
     */
    private void startBeaconScanning() {
        if (!beaconScanningEnabled) {
            return;
        }

        beaconManager = new BeaconManager(getApplicationContext());
        beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
            @Override
            public void onExitedRegion(com.estimote.coresdk.observation.region.beacon.BeaconRegion region) {
                // Leaving the region only shows a debug message; branchId and the repeat-limit
                // state are kept.
                showDebugMessage("Goodbye!");
            }

            @Override
            public void onEnteredRegion(com.estimote.coresdk.observation.region.beacon.BeaconRegion region, List<com.estimote.coresdk.model.IBeaconDevice> beacons) {
                // An entry event with no beacons in it does nothing. branchId is assigned before
                // fetchNearestBranches, which compares it with lastNotifiedBranchId.
                if (beacons.size() > 0) {
                    // The first beacon's minor is used as the branch id, so the beacon setup
                    // must encode branch ids in that field.
                    branchId = beacons.get(0).getMinor();
                    Log.e("Stage", "BranchId = " + branchId);
                    fetchNearestBranches();
                }
            }
        });

        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                // The region matches the given proximity UUID with major 8018 and any minor,
                // because minor is null.
                beaconManager.startMonitoring(new com.estimote.coresdk.observation.region.beacon.BeaconRegion("monitored region", UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D"), 8018, null));
            }
        });
    }

    public void setDailyNotificationPending(boolean dailyNotificationPending) {
        this.dailyNotificationPending = dailyNotificationPending;
    }

    public int getBranchId() {
        return branchId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before scanning starts, so AlarmReceiver can reach the running service.
        instance = this;
        Log.e("MyService", "-------------- onCreate -----------------");
        startBeaconScanning();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("MyService", "-------------- onDestroy -----------------");
        // Stopped (arrival detection turned off): the beacon scan must stop with it.
        if (beaconManager != null) {
            beaconManager.disconnect();
        }
    }

    static int sequence = 0;

    /**
     * The endless sleep keeps this intent from finishing, so the IntentService does not stop
     * itself. Beacon callbacks and the timer do the work meanwhile, and any later intents wait in
     * the queue behind this one.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // With scanning off, a timer starts the chain once, 10 seconds after the intent
            // arrives, with a fixed branch id.
            if (!beaconScanningEnabled) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        branchId = 108;
                        Log.e("Stage", "BranchId = " + branchId);
                        fetchNearestBranches();
                    }
                }, 10000);
            }

            Log.e("MyService", "-------------- onHandleIntent -----------------");
            while (true) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // Restore interrupt status.
            Thread.currentThread().interrupt();
        }
        Log.e("MyService", "-------------- onHandleIntent exit -----------------");
        Log.e("MyService", "-------------- onHandleIntent exit 2 -----------------");
    }
}
