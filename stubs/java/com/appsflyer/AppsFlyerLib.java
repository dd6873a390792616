/*
 * Stand-in for the AppsFlyer attribution SDK (an ad service the SDK reports installs, events and purchases to,
 * trType "af" of the server config): the members app.sdk.TrackingManager calls. It keeps what it is given
 * and sends nothing anywhere.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** The events logged since start, oldest first. */
    public final List<String> events = new ArrayList<>();
    private String devKey;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String devKey, Context context) {
        this.devKey = devKey;
    }

    public void start(Context context) {
        started = devKey != null;
    }

    public synchronized void logEvent(Context context, String name, Map<String, Object> values) {
        if (started) {
            events.add(name + " " + values);
            Log.i("AppsFlyer", name + " " + values);
        }
    }
}
