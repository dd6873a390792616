package app.sdk;

import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * The attribution service the server config names (trType, default "af" = AppsFlyer, with the app id trAppId):
 * set up once the config has arrived, then told the SDK's events and purchases.
 */
public class TrackingManager {
    private static Application application;
    private static boolean enabled;

    public static void initSdk(Application app) {
        application = app;
    }

    public static void setup(Application app, String trType, String trAppId) {
        application = app;
        if ("af".equals(trType) && !TextUtils.isEmpty(trAppId)) {
            AppsFlyerLib.getInstance().init(trAppId, app);
            AppsFlyerLib.getInstance().start(app);
            enabled = true;
        }
    }

    public static void trackEvent(String event, Map<String, Object> params) {
        if (enabled) {
            AppsFlyerLib.getInstance().logEvent(application, event, params);
        }
    }

    public static void trackPurchase(double money, String currency) {
        Map<String, Object> params = new HashMap<>();
        params.put("af_revenue", money);
        params.put("af_currency", currency);
        trackEvent("af_purchase", params);
    }

    /** The event values by position: param1, param2... */
    public static Map<String, Object> buildParams(Object... values) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            params.put("param" + (i + 1), values[i]);
        }
        return params;
    }
}
