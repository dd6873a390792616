package app.sdk;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of the active network, with the codes the game's getNetWorkInfo uses (0 none, 1 mobile, 2 Wi-Fi).
 */
public enum NetStatus {
    NONE(0), MOBILE(1), WIFI(2), OTHER(3);

    private final int code;

    NetStatus(int code) {
        this.code = code;
    }

    public static NetStatus of(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return MOBILE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI;
        }
        return OTHER;
    }

    public int getCode() {
        return code;
    }
}
