/*
 * Stand-in for the Lebian runtime's entry in lbmust.jar (com.galtenor.assetsonly.must.LBSdkHelper), loaded through
 * SdkModuleManager.MUST_CL, the DexClassLoader over the extracted lbmust.jar. On the JVM that loader reads no dex,
 * so the class comes from its parent, the app's class loader, where this stand-in is. attachBaseContext starts the
 * runtime (the downloader) with the app; getApkPath is the host's APK (the game has no hot-updated APK here).
 */
package com.galtenor.assetsonly.must;

import android.app.Application;
import android.content.Context;

import com.galtenor.assetsonly.main.bwbx.BwbxUtil;

public class LBSdkHelper {
    public static void attachBaseContext(Application application, Context base) {
        BwbxUtil.attach(application);
    }

    public static String getApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }
}
