// Stand-in for Google Play services: com.google.android.gms.common.api.Result,
// written from the public API reference; not the real library.
package com.google.android.gms.common.api;

/** The result of a {@link PendingResult}. */
public interface Result {
    Status getStatus();
}
