package com.galtenor.assetsonly;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galtenor.assetsonly.base.SdkModuleManager;
import com.galtenor.assetsonly.debug.ModuleConfig;
import com.galtenor.assetsonly.i.SettingsStore;
import com.galtenor.assetsonly.util.Logger;

import java.lang.reflect.Method;

/**
 * The host side of the SDK runtime: it holds the SDK's modules (LocalSetting, DebugModule) and hands calls on to the
 * runtime in lbmust.jar (com.galtenor.assetsonly.must.LBSdkHelper, loaded through SdkModuleManager.MUST_CL).
 */
public class LBSdkHelper {
    private static final String MUST_HELPER = "com.galtenor.assetsonly.must.LBSdkHelper";
    private static LBSdkHelper instance;
    private final Context context;

    private LBSdkHelper(Context context) {
        this.context = context;
    }

    public static synchronized LBSdkHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LBSdkHelper(context);
        }
        return instance;
    }

    /** The module host of this process, made by the first getInstance. */
    public static LBSdkHelper getApplication() {
        return instance;
    }

    public Object getModule(String name) {
        if ("LocalSetting".equals(name)) {
            return new SettingsStore(context);
        }
        return "DebugModule".equals(name) ? new ModuleConfig(context) : null;
    }

    public static PackageInfo getHostPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void attachBaseContext(Application application, Context base) {
        invoke("attachBaseContext", new Class[]{Application.class, Context.class}, application, base);
    }

    public Object call(int code, Object[] args) {
        return invoke("call", new Class[]{int.class, Object[].class}, code, args);
    }

    private Object invoke(String name, Class[] types, Object... args) {
        try {
            Class<?> helper = Class.forName(MUST_HELPER, true, SdkModuleManager.MUST_CL);
            Method method = helper.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception e) {
            Logger.error("LBSdkHelper", name + " e=" + e);
            return null;
        }
    }
}
