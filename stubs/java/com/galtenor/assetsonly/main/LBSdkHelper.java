/*
 * Stand-in for the Lebian runtime's helper in assetsonly.jar (com.galtenor.assetsonly.main.LBSdkHelper), reached by
 * reflection through BaseUtil.getMainClassLoader: the hot-updated resources are the downloader's resource cache.
 */
package com.galtenor.assetsonly.main;

import com.galtenor.assetsonly.main.bwbx.BwbxUtil;

public class LBSdkHelper {
    public static String getHotResPath() {
        return BwbxUtil.getCurrCachePath();
    }
}
