// Stand-in for Google Play services tasks: com.google.android.gms.tasks.Task,
// written from the app's calls; not the real library. The stand-ins only make tasks that are
// already complete (see Tasks).
package com.google.android.gms.tasks;

/** An asynchronous operation's outcome. */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The failure, or null when the task succeeded. */
    public abstract Exception getException();

    /**
     * The result.
     *
     * @throws RuntimeException wrapping {@link #getException()} when the task failed
     */
    public abstract TResult getResult();

    /** Calls {@code listener} on the main looper once the task is complete. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
