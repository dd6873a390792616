/*
 * Holds compile-time constants: an SDK version number and two platform type codes.
 */
package com.galtenor.assetsonly.base;

public class BuildInfo {
    public static final int SDK_VERSION = 270306;
    public static final int PLATFORM_TYPE = 109;
    public static final int PLATFORM_TYPE_BWBX = 209;
}
