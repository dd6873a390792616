/*
 * Reads and writes global switches kept as static fields of a GlobalSettings class, which is
 * loaded reflectively through the app's class loader. The getters start from the caller's default
 * and replace it with the static field's value when the class and field are found. They then pass
 * that value as the fallback to a lookup in the lebian_module_global_settings preferences.
 * setGlobalInt changes only the static field, not the preference.
 */
package com.galtenor.assetsonly.base;

import android.content.Context;

import com.galtenor.assetsonly.preferences.PreferencesHelper;

import java.lang.reflect.Field;

public class GlobalSettingsHelper {
    public static int getGlobalInt(Context context, String field, int value) {
        try {
            // Passing false skips static initialisation. Any lookup failure keeps the default and
            // only prints the stack trace.
            Class<?> globalSettings = Class.forName("com.galtenor.open.GlobalSettings", false, BaseUtil.getAppClassLoader(context));
            Field fd = globalSettings.getDeclaredField(field);
            value = fd.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        value = PreferencesHelper.getInt(context, "lebian_module_global_settings", field, value);
        return value;
    }

    public static boolean getGlobalBoolean(Context context, String field, boolean value) {
        try {
            Class<?> globalSettings = Class.forName("com.galtenor.open.GlobalSettings", false, BaseUtil.getAppClassLoader(context));
            Field fd = globalSettings.getDeclaredField(field);
            value = fd.getBoolean(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        value = PreferencesHelper.getBoolean(context, "lebian_module_global_settings", field, value);
        return value;
    }

    public static void setGlobalInt(Context context, String field, int value) {
        try {
            Class<?> globalSettings = Class.forName("com.galtenor.open.GlobalSettings", false, BaseUtil.getAppClassLoader(context));
            Field fd = globalSettings.getDeclaredField(field);
            // A null target is used because the field is static.
            fd.setInt(null, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
