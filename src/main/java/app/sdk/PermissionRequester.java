package app.sdk;

import android.app.Activity;
import android.content.Context;

import com.quatetia.sdk.util.permission.PermissionCallback;

/**
 * Asks the user for a permission through UtilActivity (action "Permission") and reports to the callback.
 * Filled in with the permissions work (issue 6); here only its members exist.
 */
public class PermissionRequester {
    private static PermissionRequester instance;

    public static PermissionRequester getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionRequester();
        }
        return instance;
    }

    public void requestPermission(String permission, PermissionCallback callback) {
    }

    public void attachActivity(Activity activity) {
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
