package app.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's one store: the server config (the `ipc` answer's data.json, kept under the local key
 * "agqrasldfserwe") and the local values (SharedPreferences, all kept as strings).
 * get(key) reads the server config first, then the local value, and never returns null; the getters with a
 * default read the local values only.
 */
public class ConfigStore {
    private static final String SERVER_CONFIG = "agqrasldfserwe";
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("quatetia_sdk", Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        if (prefs == null) {
            init(ActivityTracker.getContext());
        }
        return prefs;
    }

    private static JSONObject serverConfig() {
        try {
            return new JSONObject(prefs().getString(SERVER_CONFIG, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** A server config value, else the local one, else "". */
    public static String get(String key) {
        JSONObject server = serverConfig();
        if (server.has(key)) {
            return server.optString(key);
        }
        return prefs().getString(key, "");
    }

    public static String get(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static long get(String key, long defaultValue) {
        try {
            return Long.parseLong(prefs().getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getOrDefault(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    public static String getString(String key) {
        return get(key);
    }

    public static String getString(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    public static String getValue(String key) {
        return get(key);
    }

    public static String getValue(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    public static String getStringValue(String key) {
        return get(key);
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    public static String getPreference(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    public static String read(String key) {
        return get(key, null);
    }

    public static String read(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    public static boolean read(String key, boolean defaultValue) {
        return Boolean.parseBoolean(get(key, String.valueOf(defaultValue)));
    }

    /** The local value, null when there is none. */
    public static String find(String key) {
        return get(key, null);
    }

    public static boolean getBoolean(String key) {
        return read(key, false);
    }

    public static boolean isFlagSet(String key) {
        return read(key, false);
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static void save(String key, String value) {
        put(key, value);
    }
}
