// Stand-in for Google Play services: com.google.android.gms.common.api.PendingResult,
// written from the app's calls; not the real library.
package com.google.android.gms.common.api;

/** A result that arrives later; the stand-ins deliver it on the main looper. */
public abstract class PendingResult<R extends Result> {

    /**
     * Unlike the real class, await() and cancel() are absent.
     */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
