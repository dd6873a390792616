package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.quatetia.sdk.util.UtilActivity;
import com.quatetia.sdk.util.permission.PermissionCallback;

/**
 * Asks the user for a permission: starts UtilActivity (action "Permission"), which attaches itself here; the request
 * is made on it, and the user's answer goes to the callback before the activity finishes.
 */
public class PermissionRequester {
    private static final int REQUEST_CODE = 1101;
    private static PermissionRequester instance;
    private Context context;
    private Activity activity;
    private String permission;
    private PermissionCallback callback;

    public static PermissionRequester getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionRequester();
        }
        instance.context = context;
        return instance;
    }

    public void requestPermission(String permission, PermissionCallback callback) {
        this.permission = permission;
        this.callback = callback;
        Intent intent = new Intent(context, UtilActivity.class);
        intent.putExtra("action_key", UtilActivity.ActionType.Permission.toString());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
        PermissionUtil.requestPermissionsCompat(activity, new String[]{permission}, REQUEST_CODE);
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        PermissionCallback answered = callback;
        callback = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            answered.onPermissionGranted();
        } else {
            answered.onPermissionDenied();
        }
        activity.finish();
    }
}
