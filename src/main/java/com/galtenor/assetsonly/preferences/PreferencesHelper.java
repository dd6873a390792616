package com.galtenor.assetsonly.preferences;

import android.content.Context;

import com.galtenor.assetsonly.base.BaseUtil;

/**
 * The SDK's preferences by file and key, over BaseUtil.PreferenceStore.
 */
public class PreferencesHelper {
    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return (Boolean) new BaseUtil.PreferenceStore(context, file).get(key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        new BaseUtil.PreferenceStore(context, file).put(key, value);
    }

    public static int getInt(Context context, String file, String key, int def) {
        return (Integer) new BaseUtil.PreferenceStore(context, file).get(key, def);
    }

    public static void putInt(Context context, String file, String key, int value) {
        new BaseUtil.PreferenceStore(context, file).put(key, value);
    }

    public static long getLong(Context context, String file, String key, long def) {
        return (Long) new BaseUtil.PreferenceStore(context, file).get(key, def);
    }

    public static void putLong(Context context, String file, String key, long value) {
        new BaseUtil.PreferenceStore(context, file).put(key, value);
    }

    public static String getString(Context context, String file, String key, String def) {
        return (String) new BaseUtil.PreferenceStore(context, file).get(key, def);
    }

    public static void putString(Context context, String file, String key, String value) {
        new BaseUtil.PreferenceStore(context, file).put(key, value);
    }

    public static void remove(Context context, String file, String key) {
        new BaseUtil.PreferenceStore(context, file).remove(key);
    }
}
