/*
 * Checks and requests runtime permissions and shows dialogs that send the user to system settings
 * when a permission is missing. Each dialog is built inside a runnable handed to
 * ThreadUtil.runOnMainThread, on whatever activity ActivityTracker.getCurrentActivity returns at
 * that moment, with its text looked up through ResourceUtil.getStringId. requestExactAlarm shares
 * the static needAlarmPrompt flag across calls. The first call registers a lifecycle listener
 * through ModuleRegistry, and from then on every activity resume reports the exact-alarm state to
 * the callback.
 */
package app.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quatetia.sdk.util.permission.PermissionCallback;

/**
 * 权限申请流程
 */
public class PermissionUtil {

    /**
     * Starts true and is set false by the first requestExactAlarm call, and nothing here resets
     * it. The one registered listener therefore keeps the alarmManager and callback from that
     * first call, and later calls' arguments are used only by their own immediate check and
     * dialog.
     */
    private static Boolean needAlarmPrompt = true;

    /**
     * @param context    上下文
     * @param permission 权限
     * @return 权限是否已授权
     */
    public static boolean hasPermission(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, yields false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @param activity    当前活动
     * @param permissions 权限列表
     * @param requestCode 权限请求码
     */
    static void requestPermissionsCompat(Activity activity, String[] permissions, int requestCode) {
        // Package-private. The user's answer is delivered to the activity's
        // onRequestPermissionsResult with this same requestCode, so the caller must match on it
        // there.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /* 显示提示 */
    public static void showSettingsPrompt() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The activity is fetched when the runnable runs, not when showSettingsPrompt is
                // called, so the dialog attaches to whichever activity is current at that point.
                final Activity currentActivity = ActivityTracker.getCurrentActivity();
                // setCancelable(false) below means back or an outside tap cannot close the dialog,
                // so one of the two buttons must be pressed.
                new AlertDialog.Builder(currentActivity, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle(ResourceUtil.getStringId(currentActivity.getApplicationContext(), "quatetia_permission_alert_title"))
                        .setMessage(ResourceUtil.getStringId(currentActivity.getApplicationContext(), "quatetia_permission_alert_content"))
                        .setPositiveButton(ResourceUtil.getStringId(currentActivity.getApplicationContext(),
                                "quatetia_permission_alert_settings"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Passes the application context, which is not an
                                        // activity. openAppSettings therefore needs
                                        // FLAG_ACTIVITY_NEW_TASK to start the settings screen.
                                        openAppSettings(currentActivity.getApplicationContext());
                                    }
                                })
                        .setNegativeButton(ResourceUtil.getStringId(currentActivity.getApplicationContext(),
                                "quatetia_permission_alert_cancel"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * 打开当前应用的系统设置界面（用于引导用户手动开启权限）
     *
     * @param context 调用此方法的上下文环境，可以是 Activity 或 Application 的 Context
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // 设置 ACTION 为 APPLICATION_DETAILS_SETTINGS，表示跳转到应用的详细设置页面
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // 通过 Uri.fromParts 构造表示应用包名的 Uri，例如 "package:com.example.app"
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a non-activity context requires a new task, as with the
        // application context passed from showSettingsPrompt.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 启动设置页面，用户可在此手动开启被禁用的权限
        context.startActivity(intent);
    }

    /* 显示提示 */
    public static void showDeniedPrompt() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = ActivityTracker.getCurrentActivity();
                // Unlike showSettingsPrompt, this dialog has one button only, labelled with the
                // cancel string, and it just dismisses without offering a route to settings.
                new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle(ResourceUtil.getStringId(activity.getApplicationContext(), "quatetia_permission_alert_title"))
                        .setMessage(ResourceUtil.getStringId(activity.getApplicationContext(), "quatetia_permission_denial_content"))
                        .setPositiveButton(ResourceUtil.getStringId(activity.getApplicationContext(),
                                        "quatetia_permission_alert_cancel"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * 引导用户开启精确闹钟权限
     */
    public static void requestExactAlarm(final Context context, final AlarmManager alarmManager,
                                         final String message, final PermissionCallback callback) {
        // 仅首次调用时注册一次初始化回调，在初始化时检查闹钟权限
        if (needAlarmPrompt) {
            // Registration happens before the immediate check below, so even a first call that is
            // granted right away leaves the listener in place for later resumes.
            ModuleRegistry.getInstance().addLifecycleListener(new ActivityLifecycleListener() {
                @Override
                public void onActivityDestroyed(Context context) {

                }

                @Override
                public void onActivityResumed(Context context) {
                    // Runs on every resume after registration, for example when the user comes
                    // back from the exact-alarm settings page, so the callback can be called again
                    // each time.
                    if (alarmManager.canScheduleExactAlarms()) {
                        DebugLog.log("\u95f9\u949f\u6743\u9650\u5df2\u7533\u8bf7");
                        callback.onPermissionGranted();
                    } else {
                        DebugLog.log("\u95f9\u949f\u6743\u9650\u5df2\u62d2\u7edd");
                        callback.onPermissionDenied();
                    }
                }

                @Override
                public void onActivityCreated(Context context) {

                }

                @Override
                public void onActivityStopped(Context context) {

                }
            });
            // Cleared only after the listener is added, so any later call skips straight to the
            // check below.
            needAlarmPrompt = false;
        }

        // If exact alarms are already allowed, the callback gets granted right away on the
        // caller's thread and no dialog appears.
        if (alarmManager.canScheduleExactAlarms()) {
            DebugLog.log("\u95f9\u949f\u6743\u9650\u5df2\u7533\u8bf7");
            callback.onPermissionGranted();
        } else {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = ActivityTracker.getCurrentActivity();
                    // Uses the caller-supplied message rather than a resource string, and a light
                    // dialog theme unlike the other two prompts.
                    new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                            .setTitle(ResourceUtil.getStringId(activity.getApplicationContext(), "quatetia_permission_alert_title"))
                            .setMessage(message)
                            .setPositiveButton(ResourceUtil.getStringId(activity.getApplicationContext(), "quatetia_permission_alert_settings"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            // The positive button reports nothing itself. The
                                            // outcome reaches the callback through
                                            // onActivityResumed when the user returns from this
                                            // page.
                                            intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM); // 精准闹钟专用设置页
                                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            // Starts from the context passed to requestExactAlarm,
                                            // not from the dialog's activity.
                                            context.startActivity(intent);
                                        }
                                    })
                            .setNegativeButton(ResourceUtil.getStringId(activity.getApplicationContext(),
                                            "quatetia_permission_alert_cancel"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Reports a denial at once. The listener may report
                                            // again on the next resume.
                                            callback.onPermissionDenied();
                                            dialog.dismiss();
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                }
            });
        }
    }
}
