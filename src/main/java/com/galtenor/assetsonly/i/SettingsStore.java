package com.galtenor.assetsonly.i;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The local settings of the SDK: the root URL of its server (ending with '/') from the manifest meta-data
 * LEBIAN_SERVER_URL, or null for the default hosts.
 */
public class SettingsStore {
    private final Context context;

    public SettingsStore(Context context) {
        this.context = context;
    }

    public String getServerUrl() {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString("LEBIAN_SERVER_URL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
