// Stand-in for Firebase: com.google.firebase.iid.FirebaseInstanceId, written from the app's
// calls; not the real library. Nothing is fetched from a server: the token is made on the
// device (a random UUID) the first time it is asked for, and kept in this stand-in's own
// private SharedPreferences file, so it stays the same across calls and restarts.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {

    /** The stand-in's preferences file and key. */
    private static final String PREFS_NAME = "com.google.firebase.iid.standin";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * An already complete task: its result holds the token, or it fails with an
     * IllegalStateException when there is no running Application to keep the token in.
     */
    public Task<InstanceIdResult> getInstanceId() {
        Context context = currentApplication();
        if (context == null) {
            return Tasks.forException(new IllegalStateException("No running Application"));
        }
        final String token = getOrCreateToken(context);
        // The task is already complete when returned. The real task completes only after a server
        // reply.
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private static synchronized String getOrCreateToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    /** The process's Application (the real library gets it from FirebaseApp). */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
