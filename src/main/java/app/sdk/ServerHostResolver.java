package app.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The URL of an SDK server event: the base URL the app ships with (manifest meta-data QUATETIA_SERVER_URL)
 * followed by the event name.
 */
public class ServerHostResolver {
    private static String base;

    public static String resolveHost(String event) {
        if (base == null) {
            try {
                Context context = ActivityTracker.getContext();
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                base = info.metaData.getString("QUATETIA_SERVER_URL");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return base + event;
    }
}
