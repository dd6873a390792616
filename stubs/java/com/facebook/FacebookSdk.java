/*
 * Stand-in for the Facebook SDK's FacebookSdk (the members the app calls): keeps the app id and client token the app
 * sets; initialized once sdkInitialize is called.
 */
package com.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class FacebookSdk {
    private static String applicationId;
    private static String clientToken;
    private static boolean initialized;
    private static boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized void setClientToken(String token) {
        clientToken = token;
    }

    public static synchronized void sdkInitialize(Context context) {
        if (applicationId == null || clientToken == null) {
            throw new FacebookException("A Facebook app id and client token must be set before the SDK is initialized");
        }
        initialized = true;
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
