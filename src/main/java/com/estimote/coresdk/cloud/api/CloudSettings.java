package com.estimote.coresdk.cloud.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Per-app cloud settings: the User-Agent header and the preferences that hold the auth cookie.
 */
class CloudSettings {

    static String getUserAgent(Context context) {
        // The result looks like "coresdk (com.example.app; Android 8.1)".
        return "coresdk (" + context.getPackageName() + "; Android " + Build.VERSION.RELEASE + ")";
    }

    static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file holding the auth cookie readable only by this app.
        return context.getSharedPreferences("com.estimote.coresdk.cloud", Context.MODE_PRIVATE);
    }
}
