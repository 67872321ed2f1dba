// Stand-in for Firebase: com.google.firebase.iid.InstanceIdResult, written from the app's
// calls; not the real library.
package com.google.firebase.iid;

/** The result of {@link FirebaseInstanceId#getInstanceId()}. */
public interface InstanceIdResult {
    String getToken();
}
