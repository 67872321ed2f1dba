// Stand-in for Google Play services tasks: com.google.android.gms.tasks.Tasks,
// written from the public API reference; not the real library.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** Makes completed tasks. */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<TResult>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        if (exception == null) {
            throw new NullPointerException("Exception must not be null");
        }
        return new CompletedTask<TResult>(null, exception);
    }

    private static final class CompletedTask<TResult> extends Task<TResult> {
        private final TResult result;
        private final Exception exception;

        CompletedTask(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public TResult getResult() {
            if (exception != null) {
                // Throws a plain RuntimeException around the failure in this stub, unlike the real
                // Task, which throws RuntimeExecutionException; a catch for that subclass misses
                // this.
                throw new RuntimeException(exception);
            }
            return result;
        }

        /** The listener is called in a message posted on the main looper. */
        @Override
        public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(CompletedTask.this);
                }
            });
            return this;
        }
    }
}
