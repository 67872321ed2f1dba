// Stand-in for Google Play services: com.google.android.gms.common.ConnectionResult,
// written from the app's calls; not the real library. The stand-in GoogleApiClient always
// connects, so the app only meets this class as a parameter type.
package com.google.android.gms.common;

/** The outcome of a failed GoogleApiClient connection. */
public final class ConnectionResult {

    /**
     * Unlike the real class, which has public constructors, none can be made.
     */
    private ConnectionResult() {
    }
}
