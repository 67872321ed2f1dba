// Stand-in for Google Play services tasks: com.google.android.gms.tasks.OnCompleteListener,
// written from the app's calls; not the real library.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
