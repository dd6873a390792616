/*
 * Stand-in for the Lebian SDK's settings class com.galtenor.open.GlobalSettings (in lbui.jar, set per game), read
 * by name through GlobalSettingsHelper. This game: Lebian on, play while downloading (USE_BWBX), no hot update of
 * the game (USE_REGENG, so no lbvmrt.jar), no privacy gate of the SDK's own, activity tracking through the
 * ActivityManager, area 0 (cn) over http.
 */
package com.galtenor.open;

public class GlobalSettings {
    public static boolean USE_LEBIAN = true;
    public static boolean USE_BWBX = true;
    public static boolean USE_REGENG = false;
    public static boolean USE_KWWD = false;
    public static boolean CHOOSE_BY_USER_BWBX_LATER = false;
    public static boolean TWLOAD_API_CONTROL = false;
    public static boolean START_CHECK_PRIVACY_PERMISSION = false;
    public static boolean DONT_USE_ACTIVITY_TASK = false;
    public static int SELECTED_AREA = 0;
    public static int USE_HTTP_OR_HTTPS = 0;
}
