/*
 * Connects the SDK's module registry to analytics and remote config. Once configuration is ready,
 * it initializes analytics with the tracked context and fetches remote config. From then on, each
 * reported event goes to the analytics event log, and each reported value is logged as a purchase
 * in its currency.
 */
package com.quatetia.firebase;

import android.os.Bundle;

import app.sdk.ActivityTracker;
import app.sdk.AnalyticsHelper;
import app.sdk.ModuleRegistry;
import app.sdk.RemoteConfigHelper;
import app.sdk.SdkStateListener;
import app.sdk.StatEventListener;

public class FirebaseHandler {


    static {
        ModuleRegistry.getInstance().addStateListener(new SdkStateListener() {
            @Override
            public void onConfigReady() {
                AnalyticsHelper.init(ActivityTracker.getContext());
                RemoteConfigHelper.fetch();
            }

            @Override
            public void onLoggedIn() {
            }

        });

        ModuleRegistry.getInstance().addStatEventListener(new StatEventListener() {
            @Override
            public void reportEvent(String eventName, Bundle params) {
                AnalyticsHelper.logEvent(eventName, params);
            }

            @Override
            public void reportValue(double value, String currency) {
                AnalyticsHelper.logPurchase(value, currency);
            }
        });
    }
}
