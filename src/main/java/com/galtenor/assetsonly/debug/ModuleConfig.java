package com.galtenor.assetsonly.debug;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The debug module: when the manifest meta-data LEBIAN_DEBUG_JAR_DIR names a directory, the SDK jars come from
 * there instead of the assets.
 */
public class ModuleConfig {
    private final Context context;

    public ModuleConfig(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        return getJarDir() != null;
    }

    public String getJarDir() {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString("LEBIAN_DEBUG_JAR_DIR");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
