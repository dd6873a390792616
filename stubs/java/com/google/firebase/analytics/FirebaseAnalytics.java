/*
 * Stand-in for Firebase Analytics (an analytics service; the members app.sdk.AnalyticsHelper calls): it keeps
 * and prints the events it is given and sends nothing anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    public static class Event {
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    /** One event logged: its name and parameters. */
    public static class Logged {
        public final String name;
        public final Bundle params;

        Logged(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    /** The events logged since start, oldest first. */
    public final List<Logged> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(new Logged(name, params));
        System.out.println("Firebase logEvent " + name + " " + params);
    }
}
