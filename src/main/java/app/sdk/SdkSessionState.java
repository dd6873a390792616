package app.sdk;

import android.os.Build;

import java.util.HashMap;
import java.util.UUID;

/**
 * Description:提供一些静态变量参数在在sdk中传递
 */
public class SdkSessionState {

    /**
     * Process-wide mutable statics with no synchronisation. Every field starts as an empty string.
     */
    public static String campaign ="";
    public static String countryCode="";
    public static String screenSize="" ;
    public static String appVersionName="";
    public static String afCampaign="";
    public static String androidId="";
    public static String appVersionCode ="";
    public static String appId = "";
    public static String accountId = "";
    public static String token = "";
    public static String serverId = "";
    public static String serverName = "";
    public static String roleId = "";
    public static String roleName = "";
    /**
     * Generated once when the class loads, so every request in one process run sends the same
     * requestId.
     */
    private static final String requestId = UUID.randomUUID().toString();

    /**
     * Builds a new map on each call, so callers may modify it. ActivityTracker.getContext() must
     * return a context, because getPackageName is called on it directly. imei and gid are always
     * "0". gpsToken falls back to an empty string when nothing is stored.
     */
    public static HashMap<String, String> getDeviceParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("model", Build.MODEL);
        params.put("imei", "0");
        params.put("androidid", DeviceInfo.getAndroidId(ActivityTracker.getContext()));
        params.put("appVersionCode", DeviceInfo.getVersionCode(ActivityTracker.getContext()));
        params.put("appVersionName", DeviceInfo.getVersionName(ActivityTracker.getContext()));
        params.put("sysVersionCode", Build.VERSION.SDK_INT + "");
        params.put("sysVersionName", Build.VERSION.RELEASE);
        params.put("language", DeviceInfo.getLocaleString(ActivityTracker.getContext()));
        params.put("screenSize", DeviceInfo.getScreenResolution(ActivityTracker.getContext()));
        params.put("package", ActivityTracker.getContext().getPackageName());
        params.put("gid", "0");
        params.put("campaign", DeviceInfo.getCampaign(ActivityTracker.getContext()));
        params.put("af_campaign", DeviceInfo.getAfCampaign());
        params.put("netType", DeviceInfo.getNetworkType(ActivityTracker.getContext()));
        params.put("phoneMnc", DeviceInfo.getSimOperator(ActivityTracker.getContext()));
        params.put("countryCode", DeviceInfo.getCountryIso(ActivityTracker.getContext()));
        params.put("platform", "android");
        params.put("channel", DeviceInfo.getCustomerChannelName(ActivityTracker.getContext()));
        params.put("customerId", DeviceInfo.getUniqueId(ActivityTracker.getContext()));
        params.put("versionType", "acmeplay");
        params.put("isRooted", String.valueOf(DeviceInfo.isRooted()));
        params.put("sdkVersion", "10.0.529");
        params.put("gpsToken",  ConfigStore.getString("play_game_service_token", ""));
        params.put("requestId", requestId);
        params.put("deviceBrand", Build.BRAND);
        return params;
    }
}
