/*
 * Fetches Firebase Remote Config with default settings and a default of false for spend_android.
 * Then, if the fetch activated new values and spend_android is true, it logs a prediction_payer
 * analytics event with an empty Bundle. The fetch is asynchronous, and its outcome is handled in
 * the completion listener.
 */
package app.sdk;

import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigHelper {

    public static void fetch() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        Map<String, Object> remoteConfigDefaults = new HashMap<>();
        remoteConfigDefaults.put("spend_android", false);
        mFirebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaults);

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            Boolean updated = task.getResult();
                            DebugLog.log("Config params updated: " + updated);

                            // fetchAndActivate yields true only when newly fetched values were
                            // activated; if the active config was already current it yields false,
                            // so a launch with unchanged config logs nothing even when
                            // spend_android is true.
                            if (updated != null && updated) {
                                boolean spendAndroid = mFirebaseRemoteConfig.getBoolean("spend_android");
                                DebugLog.log("Config params updated for spend_android: " + spendAndroid);

                                if (spendAndroid) {
                                    Bundle params = new Bundle();
                                    AnalyticsHelper.logEvent("prediction_payer", params);
                                }
                            }

                        } else {
                            // On failure only a log line is written, and the default of false
                            // stays in effect.
                            DebugLog.log("Firebase Remote Config Fetch failed");
                        }
                    }
                });
    }
}
