/*
 * Re-exports two LifeCycleHelper static calls unchanged, so callers reach activity-stack clearing
 * and top-activity checks through one class.
 */
package com.galtenor.assetsonly.life;

import android.content.Context;

/**
 * 对在此使用的方法进行一个统一导出
 */
public class LifeCycleUtils {
    public static void clearActivityStack(Context context, int position) {
        LifeCycleHelper.clearActivityStack(context, position);
    }

    public static boolean isTopActivity(Context context) {
        return LifeCycleHelper.isTopActivity(context);
    }


}
