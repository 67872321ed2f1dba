/*
 * Sends SDK messages to the Android log under one tag, prefixing most of them with the calling
 * class, method and line. Each message can also be passed to a reflected remote logging method.
 * Verbose and debug output appear only when the verbose flag is set, while info, warning, error
 * and wtf always log. Each public log method other than sendRemote calls callerTag directly, which
 * keeps the stack depth that callerTag reads the same.
 */
package com.estimote.coresdk.common.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

/**
 * Logging utility class.
 */
public class SdkLogger {
    private static final String TAG = "EstimoteSDK";

    private static boolean remoteLoggingEnabled = false;

    private static boolean verbose;

    private static Method remoteLogMethod;

    private static String callerTag() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 4 is the frame of whoever called the public log method, counted past the stack
        // capture frames, callerTag and that log method. Routing callerTag through one more helper
        // would shift it to the wrong frame.
        String caller = stackTrace[4].getClassName();
        // This second stack capture is taken at the same depth, so index 4 names the same caller
        // frame.
        String methodName = Thread.currentThread().getStackTrace()[4].getMethodName();
        int lineNumber = stackTrace[4].getLineNumber();
        return simpleClassName(caller) + "." + methodName + ":" + lineNumber + " ";
    }

    private static String stackTraceOf(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    public static void logVerbose(String s) {
        if (verbose) {
            String msg = callerTag() + s;
            Log.v(TAG, msg);
            sendRemote(msg);
        }
    }

    public static void logWtf(String s, Exception e) {
        String msg = callerTag() + s;
        Log.wtf(TAG, msg, e);
        sendRemote(msg + " " + stackTraceOf(e));
    }

    public static void logError(String s, Throwable e) {
        Log.e(TAG, callerTag() + s, e);
        // The remote copy carries the message and the full stack trace text, but not the caller
        // prefix.
        sendRemote(s + " " + stackTraceOf(e));
    }

    public static void logDebugIf(boolean b, String s) {
        if (verbose && b) {
            String msg = callerTag() + s;
            Log.d(TAG, msg);
            sendRemote(msg);
        }
    }

    public static void logDebug(String s) {
        if (verbose) {
            String msg = callerTag() + s;
            Log.d(TAG, msg);
            sendRemote(msg);
        }

    }

    public static void logInfo(String s) {
        String msg = callerTag() + s;
        Log.i(TAG, msg);
        sendRemote(msg);
    }

    public static void logWarning(String s) {
        String msg = callerTag() + s;
        Log.w(TAG, msg);
        sendRemote(msg);
    }

    public static void logErrorMessage(String s) {
        Log.e(TAG, callerTag() + s);
        // The remote copy is the bare message, without the caller prefix.
        sendRemote(s);
    }

    public static void logWtfMessage(String s) {
        String msg = callerTag() + s;
        Log.wtf(TAG, msg);
        sendRemote(msg);
    }

    public static void sendRemote(String s) {
        if (remoteLoggingEnabled) {
            try {
                // Invoked with a null receiver, so the reflected method must be static. Any
                // exception from the call is swallowed, so remote logging never interrupts the
                // caller.
                remoteLogMethod.invoke(null, s);
            } catch (Exception e) {
                // noop.
            }
        }
    }

    private static String simpleClassName(String fqcn) {
        int simpleNameIndex = fqcn.lastIndexOf('.');
        // -1 means the name has no dots and is returned unchanged. Otherwise the text after the
        // last dot is returned, so "a.b.Foo" gives "Foo".
        return simpleNameIndex == -1 ? fqcn : fqcn.substring(simpleNameIndex + 1);
    }
}
