// Stand-in for Google Play services: com.google.android.gms.common.api.Status,
// written from the app's calls; not the real library.
package com.google.android.gms.common.api;

/** A status code, e.g. one of LocationSettingsStatusCodes. */
public final class Status implements Result {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Unlike the real class, this stub has no isSuccess().
     */
    public int getStatusCode() {
        return statusCode;
    }

    /** Itself. */
    @Override
    public Status getStatus() {
        return this;
    }
}
