// Stand-in for Google Play services: com.google.android.gms.common.api.Api,
// written from the app's calls; not the real library. It only names an API for GoogleApiClient.
package com.google.android.gms.common.api;

/** An API that can be added to a {@link GoogleApiClient}, e.g. LocationServices.API. */
public final class Api<O extends Api.ApiOptions> {

    /** Options of an API. */
    public interface ApiOptions {
        /** For APIs that take no options. */
        interface NoOptions extends ApiOptions {
        }
    }

    /** Stand-in plumbing (the real constructor is internal). */
    public Api() {
    }
}
