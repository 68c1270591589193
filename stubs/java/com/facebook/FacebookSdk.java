package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (a sign-in and analytics service that can't be had here): only the
 * members that the SDK's Facebook code calls.
 */
public final class FacebookSdk {
    private static String applicationId;
    private static boolean initialized;
    private static boolean debugEnabled;

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
}
