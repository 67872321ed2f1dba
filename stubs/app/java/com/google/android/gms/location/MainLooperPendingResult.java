// Part of the stand-in for Google Play services location; not a class of the real library.
package com.google.android.gms.location;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

/** A PendingResult whose result is worked out, and handed to the callback, on the main looper. */
abstract class MainLooperPendingResult<R extends Result> extends PendingResult<R> {

    /** Works out the result; runs on the main looper. */
    abstract R compute();

    @Override
    public void setResultCallback(final ResultCallback<? super R> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(compute());
            }
        });
    }
}
