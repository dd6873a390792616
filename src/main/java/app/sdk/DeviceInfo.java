/*
 * Static helpers that read device, app and network facts from an Android Context and return them
 * mostly as strings, falling back to empty strings when a lookup fails. Two static fields cache
 * the advertising id and the channel name for the life of the process. The campaign, the channel
 * and the unique id come from ConfigStore, and the unique id is written back there after it is
 * first computed. Manifest meta-data is read through getMetaDataString, which wraps the private
 * getMetaData and never returns null.
 */
package app.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.quatetia.sdk.util.EncryptUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;

public class DeviceInfo
{
	/**
	 * Filled on the first lookup from ConfigStore; any non-null value, even an empty one, is
	 * served from here afterwards, while null means the next call looks again.
	 */
	private static String channelNameCache;
	/**
	 * Holds the last id from Play services; only a non-empty value skips the lookup, so a failed
	 * attempt is retried on the next call.
	 */
	private static String advertisingIdCache;
	public static String getGoogleAdvertisingId(Context context) {
		if (!TextUtils.isEmpty(advertisingIdCache)) {
			return advertisingIdCache;
		}
		// Error is caught as well as Exception, so a failure to load or link the Play services
		// classes also ends in the empty-string fallback.
		try {
			final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
			if (api.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
				// This client call blocks and throws when made on the main thread; the throw lands
				// in the catch and yields an empty string, so callers should run this off the main
				// thread.
				final AdvertisingIdClient.Info info =
					AdvertisingIdClient.getAdvertisingIdInfo(context);
				advertisingIdCache = info.getId();
				return advertisingIdCache;
			}
		} catch (Error | Exception e) {
			DebugLog.log("Can't getGoogleAdvertisingId: " + e.getLocalizedMessage());
		}
		// Reached when Play services is unavailable or the lookup failed; nothing is cached here,
		// so getUniqueId's hash gets an empty advertising-id part.
		return "";
	}

	public static String getAdvertisingId(Context context) {
		return getGoogleAdvertisingId(context);
	}

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionCode(Context context) {
        String versionCode = "";
        try {
            // The int code becomes text by concatenation, so 42 gives "42"; any failure in the
            // lookup leaves the empty default.
            versionCode =
				context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public static String getCountryIso(Context context) {
        TelephonyManager systemService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reports the country of the registered network rather than that of the SIM.
        return systemService.getNetworkCountryIso();
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A display 1080 pixels wide and 1920 high gives "1080x1920".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getLocaleString(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    public static String getNetworkType(Context context) {
        String networkType = "";
        try {
            ConnectivityManager cManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cManager.getActiveNetworkInfo();
            // No active network means the device is offline, which is reported as an empty string.
            if (null == info) {
                return "";
            }
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                final Uri PREFERRED_APN_URI =
					Uri.parse("content://telephony/carriers/preferapn");
                Cursor apnCursor =
					context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
                if (apnCursor != null) {
                    try {
                        apnCursor.moveToFirst();
                        String user =
                                apnCursor.getString(apnCursor.getColumnIndex("user"));
                        if (!TextUtils.isEmpty(user)) {}
                    } finally {
                        apnCursor.close();
                    }
                }
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                // Wi-Fi is the one connection type that sets a label in this method.
                networkType = "WIFI";
            }
        } catch (Exception e) {
        }
        return networkType;
    }

    public static String getSimOperator(Context context) {
        String imsi = "";
        TelephonyManager mTelephonyMgr =
			(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int sim_state = mTelephonyMgr.getSimState();
        // Only a ready SIM is read, so absent, locked or unknown states return the empty string;
        // getSimOperator gives the operator code digits (MCC plus MNC).
        switch (sim_state) {
            case TelephonyManager.SIM_STATE_READY:
                imsi = mTelephonyMgr.getSimOperator();
                if (imsi == null) {
                    imsi = "";
                }
                break;
        }
        return imsi;
    }


    public static String getCustomerChannelName(Context context) {
        if(null != channelNameCache){
            return channelNameCache;
        }else{
            if(TextUtils.isEmpty(channelNameCache)){
                channelNameCache = ConfigStore.get("customerChannelName");
            }
        }
        // A null lookup result reaches the caller as an empty string but is not cached.
        return TextUtils.isEmpty(channelNameCache) ? "" :channelNameCache;
    }

    public static String getCampaign(Context context) {
        // A stored value under this key wins, even an empty one, because only null falls through
        // to the manifest.
        String referrer = ConfigStore.get("qwradslfkjalser", null);
        if(referrer != null) {
            return referrer;
        }

        String channel = getMetaDataString(context, "OKGAME_CAMPAIGN");
        // getMetaDataString already turns a missing key into "", so an absent OKGAME_CAMPAIGN
        // entry ends as "other".
        if (channel == null || channel.length() == 0) {
            channel = "other";
        }
        return channel;
    }

    public static String getAfCampaign(){
        return ConfigStore.get("af_campaign", "");
    }

    public static String getMetaDataString(Context context, String name) {
        String value = null;
        Bundle metaData = getMetaData(context);
        if (metaData != null) {
            // Bundle.getString returns null when the key is missing or holds a non-string value,
            // hence the fallback below.
            value = metaData.getString(name);
        }
        if (value == null) {
            value = "";
        }
        return value;
    }
    private static Bundle getMetaData(Context context) {
        Bundle metaData = null;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // ai.metaData is null when the manifest declares no meta-data; a missing package also
            // yields null, after the stack trace is printed.
            metaData = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return metaData;
    }

    // Stored id, created once as a hash of package name, Android id and advertising id
    public static String getUniqueId(Context context) {
        String device_id = ConfigStore.get("akljqwerlewkrjads", "");
        // The id is computed only while nothing is stored; after the first put, later changes to
        // the Android or advertising id leave the result unchanged.
        if(TextUtils.isEmpty(device_id)){
            // The parts are joined in this order with no separator; an empty advertising id adds
            // nothing, and a null Android id appears as the text "null".
            device_id = EncryptUtil.md5(context.getPackageName() + getAndroidId(context) + getAdvertisingId(context));
            ConfigStore.put("akljqwerlewkrjads", device_id);
        }
        return device_id;
    }

    // Returns 1 when the device looks rooted, else 0
    public static int isRooted(){
        String buildTags = android.os.Build.TAGS;
        // The tags must contain both markers for this check to hit; otherwise the two file probes
        // decide, and the first file that exists returns 1.
        if (buildTags != null && buildTags.contains("test-keys") && buildTags.contains("dev-keys")) {
            return 1;
        }

        if (new File("/system/app/Superuser.apk").exists()) {
            return 1;
        }
        return (new File("/system/xbin/su").exists()) ? 1 : 0;
    }

	public static int[] getScreenSize(Context context){
		// Unlike getScreenResolution, this reads the default display through WindowManager; index
		// 0 holds the width and index 1 the height.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	public static boolean isLandscape(Context context){
        // Reads the current configuration, so the answer can change after the device rotates.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ;
	}
}
