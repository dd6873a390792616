package com.galtenor.assetsonly.md5;

import android.content.Context;

import com.galtenor.assetsonly.base.BaseUtil;

/**
 * The md5 of the host's original APK, computed once unless asked afresh.
 */
public class Md5Helper {
    private static Md5Helper instance;
    private final Context context;
    private String md5;

    private Md5Helper(Context context) {
        this.context = context;
    }

    public static synchronized Md5Helper getInstance(Context context) {
        if (instance == null) {
            instance = new Md5Helper(context);
        }
        return instance;
    }

    public synchronized String getMd5(boolean cached) {
        if (md5 == null || !cached) {
            md5 = BaseUtil.fileMd5(context.getPackageResourcePath());
        }
        return md5;
    }
}
