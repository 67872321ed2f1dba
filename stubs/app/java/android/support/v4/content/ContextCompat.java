// Stand-in for the Android support library: android.support.v4.content.ContextCompat (not in
// support-v4 r7, which the app compiles against), written from the app's calls and the public
// API reference; not the real library.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    protected ContextCompat() {
    }

    /**
     * Whether this process holds {@code permission}:
     * {@link android.content.pm.PackageManager#PERMISSION_GRANTED} or
     * {@link android.content.pm.PackageManager#PERMISSION_DENIED}.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission must be non-null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
