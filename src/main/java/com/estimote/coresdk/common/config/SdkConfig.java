/*
 * Holds SDK-wide settings in static fields that any code in the process reads through static
 * getters. Of these fields, only the context has a setter here.
 */
package com.estimote.coresdk.common.config;

import android.content.Context;

/**
 * Estimote SDK configuration
 */
public class SdkConfig {

    private static String appId;
    private static String appToken;
    private static String appKey;
    private static boolean logEnabled;
    private static boolean cloudEnabled;
    private static boolean scanningEnabled;
    private static Context context;

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static boolean isCloudEnabled() {
        return cloudEnabled;
    }

    public static boolean isScanningEnabled() {
        return scanningEnabled;
    }

    public static Context getContext() {
        return context;
    }

    /** Set by the beacon manager from its own context; app id and token stay unset. */
    public static void setContext(Context context) {
        // The application context is stored instead of the passed one, so a short-lived component
        // such as an Activity is not kept by this static field. A null argument throws
        // NullPointerException.
        SdkConfig.context = context.getApplicationContext();
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppToken() {
        return appToken;
    }

    public static String getAppKey() {
        return appKey;
    }
}
