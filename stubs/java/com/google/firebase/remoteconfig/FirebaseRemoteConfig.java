/*
 * Stand-in for Firebase Remote Config (the members app.sdk.RemoteConfigHelper calls). The Firebase project's
 * published template is what a test (or the console) publishes with publish(key, value); each publish makes a
 * new template version. fetchAndActivate activates the published template when its version is newer than the
 * active one and answers whether it did; a value is read from the active template, else from the defaults.
 * No network of its own.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private static final Map<String, String> published = new HashMap<>();
    private static int publishedVersion;

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private int activeVersion;

    /** The Firebase project publishes a new template with this value. */
    public static void publish(String key, String value) {
        synchronized (instance) {
            published.put(key, value);
            publishedVersion++;
        }
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(null, null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.putAll(defaults);
        return new Task<>(null, null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        boolean activated = publishedVersion != activeVersion;
        if (activated) {
            active.clear();
            active.putAll(published);
            activeVersion = publishedVersion;
        }
        return new Task<>(activated, null);
    }

    public synchronized boolean getBoolean(String key) {
        String value = active.containsKey(key) ? active.get(key) : String.valueOf(defaults.get(key));
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
