package com.galtenor.assetsonly.util;

/**
 * The state of this process as the SDK runtime (the jars) sets it: the first start after a hot update of the game,
 * the SDK switched off, the game running inside the lbvmrt runtime. All false in a plain start of the host.
 */
public class RuntimeState {
    public static boolean afterUpdate;
    public static boolean disabled;
    public static boolean runningOnVm;

    public static boolean isAfterUpdate() {
        return afterUpdate;
    }

    public static boolean isDisabled() {
        return disabled;
    }

    public static boolean isRunningOnVm() {
        return runningOnVm;
    }
}
