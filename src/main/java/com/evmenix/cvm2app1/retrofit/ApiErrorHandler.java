/*
 * Turns every failed Retrofit call into a ServiceException for the callback's failure path. When a
 * failed response has a body that converts to clsError, that object is serialized back to JSON and
 * becomes the message, so callers get the server's own error data. In all other cases a localized
 * generic or connectivity message is read through the held Context, which is used only for those
 * string lookups.
 */
package com.evmenix.cvm2app1.retrofit;

import android.content.Context;

import com.google.gson.Gson;
import com.evmenix.cvm2app1.model.clsError;

import et.ethiotelecom.mobilebooking.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class ApiErrorHandler implements ErrorHandler {
    Context context;

    public ApiErrorHandler(Context context) {
        this.context = context;

    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        if (cause.getResponse() != null) { // Error message body defined
            // If the body is empty or can't be parsed as clsError, control falls through to the
            // generic messages below.
            try {
                // getBodyAs uses the adapter's converter. A body that is absent or has another
                // shape yields null or throws, and both cases reach the fallbacks below.
                clsError errorResponse = (clsError) cause.getBodyAs(clsError.class);

                Gson gson = new Gson();
                // Re-serializing gives a JSON string message that a caller can parse back into
                // clsError.
                String json = gson.toJson(errorResponse);

                if (errorResponse != null)
                    return new ServiceException(json);

            } catch (Exception e) {
            }
        }
        // Among network failures, only an unknown host or a refused connection points the user at
        // their connection; a timeout or any other I/O cause gets the generic message.
        if (cause.getKind() == RetrofitError.Kind.NETWORK) {
            if (cause.getCause() instanceof SocketTimeoutException) {
                return new ServiceException(context.getString(R.string.some_error_occurred));
            } else if (cause.getCause() instanceof UnknownHostException) {
                return new ServiceException(context.getString(R.string.check_connection));
            } else if (cause.getCause() instanceof ConnectException) {
                return new ServiceException(context.getString(R.string.check_connection));
            } else {
                return new ServiceException(context.getString(R.string.some_error_occurred));
            }
        } else {
            // HTTP errors without a usable body, conversion failures and unexpected errors all end
            // here with the generic message.
            return new ServiceException(context.getString(R.string.some_error_occurred));
        }
    }
}
