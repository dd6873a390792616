/*
 * Sends analytics events through one Firebase Analytics instance kept in a static field. Call init
 * first. logEvent forwards named events to that instance, and logPurchase builds purchase
 * parameters and passes them through logEvent.
 */
package app.sdk;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    private static FirebaseAnalytics analytics;

    public static void init(Context context) {
        try {
            analytics = FirebaseAnalytics.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEvent(String eventName, Bundle params) {
        // If init was never called or getInstance threw, the event is skipped with nothing queued,
        // so events sent before a successful init are lost.
        if (analytics != null) {
            DebugLog.log("firebase event upload: " + eventName + "---" + params);
            analytics.logEvent(eventName, params);
        }
    }

    public static void logPurchase(double price, String currencyCode) {
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
            params.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(price));
            AnalyticsHelper.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
