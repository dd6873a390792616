/* Stand-in for the Facebook SDK's AppEventsLogger: keeps the app events it is given in `events` ({name, Bundle params}), oldest first. */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    public static final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void activateApp(Application application) {
        events.add(new Object[]{"fb_mobile_activate_app", null});
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        events.add(new Object[]{eventName, parameters});
    }
}
