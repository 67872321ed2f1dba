// Stand-in for Firebase: com.google.firebase.messaging.FirebaseMessagingService, written from
// the app's calls; not the real library. Nothing arrives from a server: a message is delivered
// by starting the service with an Intent, which is handled at once on the thread that calls
// onStartCommand (the main thread), not on a worker thread as in the real library.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base class for receiving push messages. Starting the service with
 * <ul>
 * <li>an Intent with action {@link #ACTION_NEW_TOKEN} calls {@link #onNewToken(String)} with
 * its String extra "token";</li>
 * <li>any other Intent calls {@link #onMessageReceived(RemoteMessage)} with a RemoteMessage
 * made from its extras (see {@link RemoteMessage#RemoteMessage(android.os.Bundle)}).</li>
 * </ul>
 * The service stops itself after each delivery.
 */
public class FirebaseMessagingService extends Service {

    /** Stand-in constant (test-facing): the action under which the real library delivers messages. */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    /** Stand-in constant (test-facing): the action under which the real library delivers a new token (extra "token"). */
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public FirebaseMessagingService() {
    }

    /** Called for each message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when a new token is made for this device. */
    public void onNewToken(String token) {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                    onNewToken(intent.getStringExtra("token"));
                } else {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                }
            }
        } finally {
            stopSelfResult(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
