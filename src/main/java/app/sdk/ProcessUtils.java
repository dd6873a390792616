/*
 * Tells whether the code is running in the app's main process. It compares the ActivityManager
 * name of the current pid with the process name in the app's ApplicationInfo. It can also report
 * whether the device declares the org.chromium.arc system feature.
 */
package app.sdk;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

public class ProcessUtils {


    private static boolean isProcessNamed(Context context, int pid, String processName) {
        if (processName == null) {
            return false;
        }
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppProcesses = myManager.getRunningAppProcesses();
        // Returns false when the pid is missing from the running list, and also when the expected
        // name is null.
        for (RunningAppProcessInfo procInfo : runningAppProcesses) {
            if (procInfo.pid == pid) {
                return procInfo.processName.equals(processName);
            }
        }
        return false;
    }


    private static String getProcessName(Context context) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException up through isMainProcess to its caller if the package
        // lookup fails.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        return info.processName;
    }

    public static boolean isMainProcess(Context context) throws PackageManager.NameNotFoundException {
        int mypid = Process.myPid();
        String mainProcess = getProcessName(context);
        return isProcessNamed(context, mypid, mainProcess);
    }

    public static boolean hasArcFeature(Context context) {
        return context.getPackageManager().hasSystemFeature("org.chromium.arc");
    }
}
