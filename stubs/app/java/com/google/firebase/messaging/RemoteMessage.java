// Stand-in for Firebase: com.google.firebase.messaging.RemoteMessage, written from the app's
// calls; not the real library.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A push message; its data payload is read with {@link #getData()}. */
public final class RemoteMessage {

    private final Map<String, String> data;

    /**
     * A message whose data payload is the bundle's String values, leaving out, as the real
     * class does, the reserved keys "from", "message_type", "collapse_key" and those starting
     * with "google." or "gcm.". A null bundle gives an empty payload.
     */
    public RemoteMessage(Bundle bundle) {
        Map<String, String> values = new HashMap<String, String>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !isReserved(key)) {
                    values.put(key, (String) value);
                }
            }
        }
        data = Collections.unmodifiableMap(values);
    }

    private static boolean isReserved(String key) {
        return key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                || key.equals("message_type") || key.equals("collapse_key");
    }

    public Map<String, String> getData() {
        return data;
    }
}
