/*
 * Adds one header holding the Base64 of "username:password" to each request sent through an
 * adapter that uses this interceptor; the value is computed once in the constructor and then
 * reused.
 */
package com.evmenix.cvm2app1.retrofit;

import android.util.Base64;

import retrofit.RequestInterceptor;

public class BasicAuthInterceptor implements RequestInterceptor {
    private String authHeader;

    public BasicAuthInterceptor(String username, String password) {
        String auth = String.format("%s:%s", username, password);
        // NO_WRAP: a header value may hold no line break.
        authHeader = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
    }

    @Override
    public void intercept(RequestFacade request) {
        // For user and pass the header value is dXNlcjpwYXNz.
        request.addHeader("Authentication", authHeader);
    }
}
