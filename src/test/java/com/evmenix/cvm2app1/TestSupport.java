package com.evmenix.cvm2app1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import et.ethiotelecom.mobilebooking.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Shared steps of the job tests. */
public final class TestSupport {
    /**
     * Country code and number together form the key the stub uses per user, "251911000000".
     */
    public static final String COUNTRY = "251";
    public static final String PHONE = "911000000";

    private TestSupport() {
    }

    /** Starts the backend replacement (once per JVM) and puts its data back to the file's. */
    public static void backend() {
        StubServer.start();
        // Runs before each test, so each test starts from the stub's file data regardless of
        // earlier tests.
        StubServer.reset();
    }

    /** The push token this device's Firebase stand-in hands out. */
    public static String deviceToken() {
        final String[] token = new String[1];
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // getResult throws if the task failed. If the listener never runs, the token stays
                // null.
                token[0] = task.getResult().getToken();
            }
        });
        // Runs the main looper so the listener has fired before the token is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return token[0];
    }

    /**
     * A user who registered earlier: known to the backend with this device's token, and stored
     * in the app as registration leaves it.
     */
    public static long registeredUser(String name) throws Exception {
        CVMMobilityApplication app = CVMMobilityApplication.getInstance();
        String token = deviceToken();
        // The backend learns the user with this device's token, as registration would record it.
        post("/User/SaveUser", "{\"Username\":\"" + name + "\",\"CountryCode\":\"" + COUNTRY + "\",\"Mobilenumber\":\""
                + PHONE + "\",\"languageId\":\"en\",\"DeviceId\":\"" + token
                + "\",\"DeviceType\":\"android\",\"BypassSmsVerification\":\"1\"}");
        // Local record and preferences match what registration leaves behind, so screens treat the
        // user as logged in.
        long id = app.getDatabase().insertUser(name, PHONE, COUNTRY, 0);
        app.setLongPreference(app.getString(R.string.USER_ID), id);
        app.setStringPreference(app.getString(R.string.Bundle_Name), name);
        app.setStringPreference(app.getString(R.string.device_id), token);
        app.setStringPreference(app.getString(R.string.languageCode), "en");
        return id;
    }

    /** How many fragments of the given type the activity holds. */
    public static int fragments(Activity activity, Class<?> type) {
        int n = 0;
        // Counts only fragments the manager currently holds, including hidden ones.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            n += type.isInstance(fragment) ? 1 : 0;
        }
        return n;
    }

    /** Posts a JSON body to the backend replacement and returns its reply. */
    public static String post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.BASE_URL + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a rejected post fails the calling test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
