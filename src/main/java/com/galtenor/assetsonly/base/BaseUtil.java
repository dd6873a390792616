/*
 * Static and instance helpers for an Android SDK that handle zip extraction, version lookup,
 * process and activity inspection, service URL selection and device ids. Extraction methods write
 * each file straight into a destination directory; unzipTo writes each file to a ".tmp" name first
 * and then renames it over the target. Several methods read the global SELECTED_AREA and
 * USE_HTTP_OR_HTTPS ints through GlobalSettingsHelper, and the privacy gate isPrivacyAccepted
 * decides whether task or activity queries run at all. Instance methods depend on the Context kept
 * by the singleton, while static methods take their Context as an argument. Reflection on
 * ActivityThread is used to list or finish this process's activities, and reflection on the app
 * class loader reaches GameUtil.
 */
package com.galtenor.assetsonly.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.galtenor.assetsonly.LBSdkHelper;
import com.galtenor.assetsonly.g.IntentLauncher;
import com.galtenor.assetsonly.g.LaunchCallback;
import com.galtenor.assetsonly.i.SettingsStore;
import com.galtenor.assetsonly.life.LifeCycleUtils;
import com.galtenor.assetsonly.preferences.PreferencesHelper;
import com.galtenor.assetsonly.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Instance methods use the Context captured by the first getInstance call; static methods need no
 * instance.
 */
public class BaseUtil {
    public static final String TAG = BaseUtil.class.getSimpleName();
    /**
     * Lazily created singleton; it is never replaced once set.
     */
    private static BaseUtil instance = null;
    private static int bufferSize = 64 * 1024;        //读取文件缓冲块大小，md5用
    private Context context = null;
    private SettingsStore localSettings;
    private static int cachedValue = -1;

    private BaseUtil(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context passed on later
     * calls is ignored, so whatever context arrives first is the one all instance methods use.
     */
    public static synchronized BaseUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BaseUtil(context);
        }
        return instance;
    }
    /**
     * Each byte becomes two lowercase hex digits, high nibble first, so 0x3C yields "3c" and the
     * result is always twice the input length.
     */
    public static String bytesToHex(byte[] bytes) {

        final char[] hexArray = "0123456789abcdef".toCharArray();

        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0, i = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 before the nibbles are
            // taken.
            v = bytes[j] & 0xFF;
            hexChars[i++] = hexArray[v >>> 4 & 0xf];
            hexChars[i++] = hexArray[v & 0xf];
        }
        return new String(hexChars);
    }

    /**
     * 解压APK中res/drawable-nodpi-v4下的背景资源
     *
     * @param apkPath apk路径
     * @param dstPath 解压目的地
     */
    public static void unzipBackgroundImages(String apkPath, String dstPath) {
        // A missing APK is a silent no-op; nothing is created at dstPath.
        File fileApkPath = new File(apkPath);
        if (!fileApkPath.exists()) {
            return;
        }
        // The trailing separator lets later code join dstPath and file names by plain
        // concatenation.
        if (!dstPath.endsWith("/")) {
            dstPath += File.separator;
        }

        // The v4 resource folder is tried first; an IOException there is logged and the fallback
        // still runs.
        try {
            extractBackgroundImage(fileApkPath, "drawable-nodpi-v4", dstPath);
        } catch (IOException e) {
            Logger.error(TAG, "unzip", e.getMessage());
        }

        // Index 0 missing after the first pass is the signal that nothing usable came from the v4
        // folder, so the unqualified drawable folder is tried into the same destination.
        if (!new File(dstPath + "lebian_main_background_normal_0.jpg").exists()) {
            try {
                extractBackgroundImage(fileApkPath, "drawable-nodpi", dstPath);
            } catch (IOException e) {
                Logger.error(TAG, "unzip_v4", e.getMessage());
            }
        }
    }

    /**
     * Copies the numbered background JPEGs from res/<subDir>/ in the APK into dstPath, creating
     * dstPath if needed; any existing file of the same name is deleted before being rewritten.
     */
    private static void extractBackgroundImage(File fileApkPath, String subDir, String dstPath) throws IOException {
        if (!new File(dstPath).exists()) {
            new File(dstPath).mkdirs();
        }

        ZipFile zipFile = new ZipFile(fileApkPath);
        int idx = 0;
        // The loop walks indices 0, 1, 2 and so on and ends at the first missing index greater
        // than zero; a missing index 0 alone does not stop it, so entries 1, 2 with no 0 are still
        // found.
        for (; ; ) {
            ZipEntry extractEntry = zipFile.getEntry("res/" + subDir + "/lebian_main_background_normal_" + idx + ".jpg");
            if (extractEntry != null) {
                byte[] buffer = new byte[1024];
                OutputStream out;
                File target = new File(dstPath + "lebian_main_background_normal_" + idx + ".jpg");
                if (target.exists()) {
                    target.delete();
                }

                out = new BufferedOutputStream(new FileOutputStream(dstPath + "lebian_main_background_normal_" + idx + ".jpg"));
                InputStream in = new BufferedInputStream(zipFile.getInputStream(extractEntry));

                int len = 0;
                while ((-1 != (len = in.read(buffer, 0, 1024)))) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                out.close();
                in.close();
            } else {
                // Reached at the first gap after index 0, for example idx 3 when entries 0 to 2
                // exist; the unnumbered image, if present, is then stored under a numbered name.
                if (idx > 0) {
                    ZipEntry escapeEntry = zipFile.getEntry("res/" + subDir + "/lebian_main_background_normal.jpg");
                    if (escapeEntry != null) {
                        OutputStream out;
                        byte[] buffer = new byte[1024];
                        File target = new File(dstPath + "lebian_main_background_normal.jpg");
                        if (target.exists()) {
                            target.delete();
                        }

                        // The unnumbered image becomes index 0 when no index 0 file exists in
                        // dstPath, otherwise it takes the gap index, so with entries 0 to 2
                        // present it is written as index 3.
                        boolean hasNoIndex = !new File(dstPath + "lebian_main_background_normal_" + 0 + ".jpg").exists();
                        int outIdx = hasNoIndex ? 0 : idx;
                        out = new BufferedOutputStream(new FileOutputStream(dstPath + "lebian_main_background_normal_" + outIdx + ".jpg"));
                        InputStream in = new BufferedInputStream(zipFile.getInputStream(escapeEntry));

                        int len = 0;
                        while ((-1 != (len = in.read(buffer, 0, 1024)))) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                        out.close();
                        in.close();
                    }
                    // The zip is only closed on this return path, which is the sole exit of the
                    // loop.
                    zipFile.close();
                    return;
                }
            }
            ++idx;

        }
    }

    /**
     * Extracts every entry of the archive under dstPath, recreating its folder structure and
     * overwriting existing files.
     */
    public static void unzipTo(File fileApkPath, String dstPath) throws IOException {
        if (!dstPath.endsWith(File.separator)) {
            dstPath += File.separator;
        }

        ZipFile zipFile = new ZipFile(fileApkPath);
        Enumeration entries = zipFile.entries();
        byte[] buffer = new byte[1024];
        for (; entries.hasMoreElements(); ) {
            ZipEntry extractEntry = (ZipEntry) entries.nextElement();
            if (!extractEntry.isDirectory()) {
                String entryName = extractEntry.getName();
                // Any entry name containing "../" aborts the whole extraction with an IOException;
                // files already written for earlier entries stay in place.
                if (entryName.contains("../")) {
                    throw new IOException("entry name contains illegal characters " + "../");
                }
                //directly extract
                new File(dstPath + entryName).getParentFile().mkdirs();
                // Data goes to "<name>.tmp" first; the real file is deleted and replaced by a
                // rename only after the copy completes.
                OutputStream out = new BufferedOutputStream(new FileOutputStream(dstPath + entryName + ".tmp"));
                InputStream in = new BufferedInputStream(zipFile.getInputStream(extractEntry));

                int len = 0;
                while ((-1 != (len = in.read(buffer, 0, 1024)))) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                out.close();
                in.close();

                //rename tmp file
                if (entryName.contains("../")) {
                    throw new IOException("entry name contains illegal characters " + "../");
                }
                File extractFile = new File(dstPath + entryName);
                extractFile.delete();
                // The rename result is not checked, so a failed rename leaves the ".tmp" file
                // beside a deleted target.
                new File(dstPath + entryName + ".tmp").renameTo(extractFile);
            } else {
                String entryName = extractEntry.getName();
                if (entryName.contains("../")) {
                    throw new IOException("entry name contains illegal characters " + "../");
                }
                String outPath = dstPath + entryName;
                File file = new File(outPath);
                // mkdir creates only the last level, so a directory entry whose parent does not
                // exist yet is not created here; file entries create their parents separately with
                // mkdirs.
                file.mkdir();
            }
        }
        zipFile.close();
    }

    /**
     * Delegates to IntentLauncher with a LaunchCallback that overrides nothing; isService does not
     * change what is launched.
     */
    public static void launchIntent(Intent intent, Context context, boolean isService) {
        LaunchCallback callback = new LaunchCallback() {
        };
        IntentLauncher launcher = new IntentLauncher(callback);
        launcher.launch(context, intent);
    }


    public static void startService(Intent intent, Context context) {
        launchIntent(intent, context, true);
    }

    /**
     * True exactly when the asset "tryflag" can be opened; its contents are never read, so an
     * empty file still counts.
     */
    public static boolean isTrialPackage(Context context) {
        AssetManager assets = context.getAssets();
        boolean tryVersion = true;
        InputStream in = null;
        try {
            in = assets.open("tryflag");
        } catch (IOException e) {
            tryVersion = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return tryVersion;
    }

    /**
     * 判断指定的进程是否为启动入口所在的主进程
     *
     * @param pname 进程名
     * @param c     context
     * @return 是否为主进程
     */
    public static boolean isCurrentProcess(Context c, String pname) {
        // Compares pname with the process that the package's launcher activity runs in.
        String curMainProcessName = null;
        PackageManager pm = c.getPackageManager();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setPackage(c.getPackageName());
        // Resolves MAIN/LAUNCHER restricted to this package, so an app without a launcher activity
        // gets null here.
        ResolveInfo launchActivity = pm.resolveActivity(launchIntent, PackageManager.GET_ACTIVITIES);
        {
            if (launchActivity != null && launchActivity.activityInfo != null) {
                curMainProcessName = launchActivity.activityInfo.processName;
            }
            // Without a resolvable launcher activity, the application's default process name is
            // used instead.
            if (curMainProcessName == null) {
                curMainProcessName = c.getApplicationInfo().processName;
            }
        }
        return pname.equals(curMainProcessName);
    }

    /** The version of an SDK jar (Implementation-Version of its manifest), -1 when the jar is absent or has none. */
    public int getJarVersion(String jarPath, boolean mustExist) {
        // With mustExist true, a path that is not a regular file returns -1 without opening
        // anything; with false, the JarFile constructor failure is caught and also gives -1.
        if (mustExist && !new File(jarPath).isFile()) {
            return -1;
        }
        try (JarFile jar = new JarFile(jarPath)) {
            Manifest manifest = jar.getManifest();
            String version = manifest == null ? null : manifest.getMainAttributes().getValue("Implementation-Version");
            // The attribute must be a plain integer after trimming: " 12 " gives 12, while "1.2"
            // throws NumberFormatException and the catch returns -1.
            return version == null ? -1 : Integer.parseInt(version.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Convenience overload that requires the file to exist.
     */
    public int getJarVersion(String jarPath) {
        return getJarVersion(jarPath, true);
    }

    /** Empties the directory, creating it if needed. */
    public static void resetDir(File dir) {
        // The deleteRecursively result is ignored, so leftovers that could not be removed remain
        // inside the recreated directory.
        deleteRecursively(dir);
        dir.mkdirs();
    }

    /** Copies the file into the directory under its own name. */
    public static void copyToDir(String srcFile, String dstDir) {
        // The copy keeps the source file name and overwrites any file of that name in dstDir; an
        // IOException is logged and the partial copy is left.
        File src = new File(srcFile);
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(new File(dstDir, src.getName()))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Logger.debug(TAG, "copyToDir " + srcFile, e);
        }
    }

    /** The app may use the network the SDK downloads over. */
    public static boolean isPermissionGranted(Context c) {
        // Checks the INTERNET permission for this package through PackageManager rather than
        // through the calling context.
        return c.getPackageManager().checkPermission(android.Manifest.permission.INTERNET, c.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The loader of assetsonly.jar's classes: the runtime puts them on the app's loader (BwbxUtil, GameUtil). */
    public static ClassLoader getMainClassLoader(Context c) {
        return getAppClassLoader(c);
    }

    /**
     * Depth first: children are deleted before their directory, and the first child that fails
     * stops the walk and returns false, leaving later siblings untouched.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] files;
            // A null list, which File.list gives on an I/O error, skips the children and still
            // tries to delete the directory itself.
            if ((files = file.list()) != null) {
                for (int i = 0; i < files.length; i++) {
                    if (!deleteRecursively(new File(file, files[i]))) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * Starts from true when the task list is non-empty, so an empty or null list gives false and a
     * missing top component gives true.
     */
    private static boolean isTopActivityForeground(List<ActivityManager.RunningTaskInfo> tasks, Context context) {
        boolean ret;
        if (ret = (tasks != null && !tasks.isEmpty())) {
            ComponentName componentName = tasks.get(0).topActivity;
            if (componentName != null) {
                String pkg = componentName.getPackageName();
                // Besides this app's own package, a fixed set of other packages, one class-name
                // prefix, any permission-grant activity and one specific overlay-permission
                // activity count as foreground.
                boolean isForeground = pkg.equals(context.getPackageName()) ||
                        pkg.equals("com.gionee.gsp")
                        || pkg.equals("com.xiaomi.gamecenter.sdk.service")
                        || pkg.equals("com.huawei.gamebox")
                        || pkg.equals("com.huawei.hwid")
                        || componentName.getClassName().startsWith("com.google.android.gms.games")
                        || componentName.getClassName().contains("GrantPermissionsActivity")
                        || componentName.getClassName().equals("com.blackshark.gamesdkapp.activity.BsCheckOverlayPermissionActivity");

                if (isForeground) {
                    Logger.debug(TAG, "is forwardground pkg=" + pkg);
                }
                Logger.debug(TAG, "top=" + componentName.getClassName() + ", pkg=" + pkg + ", isForeground=" + isForeground);

                // an empty class or package name leaves the result as foreground
                if (!TextUtils.isEmpty(componentName.getClassName()) && !TextUtils.isEmpty(pkg)) {
                    ret = isForeground;
                }
            }
        }
        return ret;
    }

    /**
     * Returns null when the privacy gate fails, when no task is reported or when the top task has
     * no top activity.
     */
    public static String getTopActivityClassName(Context context) {
        String tClz = null;
        if (isPrivacyAccepted(context)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first task is requested, so only the frontmost task is considered.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ComponentName componentName = tasks.get(0).topActivity;
                if (componentName != null) {
                    tClz = componentName.getClassName();
                }
            }

        }
        return tClz;
    }

    /**
     * Calls the hidden SystemProperties.get(key, "") through reflection; any reflection or
     * invocation failure falls back to the empty string.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            Method getMethod = sp.getDeclaredMethod("get", new Class[]{String.class, String.class});
            getMethod.setAccessible(true);
            String value = (String) getMethod.invoke(null, new Object[]{key, ""});
            if (value != null) {
                return value;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Removes only direct children whose name contains the background image base name;
     * subdirectories are not searched and delete failures are ignored.
     */
    public static void deleteBackgroundImages(File target) {
        if (target.isDirectory()) {
            String[] files;
            if ((files = target.list()) != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].contains("lebian_main_background_normal")) {
                        (new File(target, files[i])).delete();
                    }
                }
            }
        }
    }

    /**
     * Default path: manifest meta-data first, then the package version code.
     */
    public int getApkVersionCode(String apkPath) {
        return getApkVersionCode(apkPath, false);
    }

    /**
     * getByPM true skips the meta-data lookup and uses the package version code directly.
     */
    public int getApkVersionCode(String apkPath, boolean getByPM) {
        return readApkVersionCode(apkPath, getByPM, false);
    }

    /**
     * Returns -1 only when the file is missing, otherwise the first positive value found among the
     * version-code asset, the LEBIAN_VERCODE meta-data and the package versionCode, or 0 when none
     * is available.
     */
    public int readApkVersionCode(String path, boolean getByPM, boolean fromVercodeFile) {
        if (!(new File(path)).exists())
            return -1;
        int versionCode;
        InputStream inputstream;
        BufferedReader bufferedreader;
        ZipFile zipfile = null;
        inputstream = null;
        bufferedreader = null;
        versionCode = 0;
        if (fromVercodeFile) {
            try {
                // For this app's own APK the asset manager is used, so the path has no "assets/"
                // prefix; other APKs are read as zip entries that do include it.
                if (path.equals(context.getPackageResourcePath())) {
                    inputstream = context.getAssets().open("lebian/LEBIAN_VERCODE.MF");
                    bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
                    // Only the first line is parsed; a null line or non-numeric text raises
                    // NumberFormatException, which the catch below turns into 0.
                    versionCode = Integer.valueOf(bufferedreader.readLine());
                } else {
                    zipfile = new ZipFile(path);
                    ZipEntry zipentry = zipfile.getEntry("assets/lebian/LEBIAN_VERCODE.MF");
                    if (zipentry != null) {
                        inputstream = zipfile.getInputStream(zipentry);
                        bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
                        versionCode = Integer.valueOf(bufferedreader.readLine());
                    }
                }
            } catch (IOException | NumberFormatException ioexception) {
                versionCode = 0;
            } finally {
                try {
                    if (bufferedreader != null)
                        bufferedreader.close();
                    if (inputstream != null)
                        inputstream.close();
                    if (zipfile != null)
                        zipfile.close();
                } catch (IOException ioexception1) {
                }
            }
        }
        // Any value of 0 or below, including one written in the asset, falls through to the
        // PackageManager path.
        if (versionCode <= 0) {
            try {
                PackageManager packagemanager = context.getPackageManager();
                // getPackageArchiveInfo returns null for an unparsable archive; the resulting
                // exception is swallowed and the method returns 0.
                PackageInfo packageinfo = packagemanager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                if (!getByPM) {
                    Bundle bundle = packageinfo.applicationInfo.metaData;
                    if (bundle != null)
                        versionCode = bundle.getInt("LEBIAN_VERCODE", 0);
                }
                // Example: meta-data LEBIAN_VERCODE absent and versionCode 57 gives 57; meta-data
                // 60 gives 60 without consulting versionCode.
                if (versionCode <= 0)
                    versionCode = packageinfo.versionCode;
            } catch (Exception exception) {
            }
        }
        return versionCode;
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the file, or null for a null or empty path, a
     * missing file or any read failure.
     */
    public static String fileMd5(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        byte[] b = new byte[bufferSize];

        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int count;
            // The file is streamed through the digest in bufferSize chunks, so large files are
            // never held whole in memory.
            while ((count = bis.read(b, 0, bufferSize)) != -1) {
                md5.update(b, 0, count);
            }

            byte[] data = md5.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < data.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading one:
                // byte 0x0a gives "10a", then "0a".
                sb.append(Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getSdkVersion() {
        return BuildInfo.SDK_VERSION;
    }

    /**
     * Missing MainChId is not an error here: Bundle.getInt returns 0 when the key is absent, so
     * the exception arises only when meta-data is null or the package lookup fails.
     */
    public int getMainChannelId() {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return appInfo.metaData.getInt("MainChId");
        } catch (Exception e) {
            throw new RuntimeException("No meta-data MainChId found in manifest");
        }
    }

    public String getClientChannelId() {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The value is read untyped, so integer and string meta-data both work: 1005 becomes
            // "1005" and " 77 " becomes "77" after the trim below.
            Object objClientChId = appInfo.metaData.get("ClientChId");
            String clientChId = objClientChId == null ? null : String.valueOf(objClientChId);
            if (clientChId == null) {
                int id = appInfo.metaData.getInt("ClientChId", -123456);
                if (id == -123456) {
                } else {
                    clientChId = String.valueOf(id);
                }
            }
            // No value or any failure yields "0", so callers always get a non-null string.
            return (clientChId == null ? "0" : clientChId).trim();
        } catch (Exception e) {
            Logger.debug(TAG, "getClientChId e:" + e);
        }
        return "0";
    }

    /**
     * Defaults to true and keeps it when the privacy gate fails or when any exception is thrown,
     * for example a null process list.
     */
    public static boolean isAppForeground(Context context) {
        boolean ret = true;
        if (isPrivacyAccepted(context)) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                // On Lollipop and later the process list must show this uid at
                // IMPORTANCE_FOREGROUND before the top task is checked; with no such process the
                // result is false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int uid = android.os.Process.myUid();
                    List<ActivityManager.RunningAppProcessInfo> appInfos = am.getRunningAppProcesses();
                    boolean foreground = false;
                    for (ActivityManager.RunningAppProcessInfo appInfo : appInfos) {
                        if (appInfo.uid == uid && appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            // The same top-task check repeats for each matching process, and the
                            // loop stops as soon as one check returns true.
                            foreground = isTopActivityForeground(am.getRunningTasks(1), context);
                            if (foreground) {
                                break;
                            }
                        }
                    }
                    ret = foreground;
                } else {
                    ret = isTopActivityForeground(am.getRunningTasks(1), context);
                }
            } catch (Exception e) {
            }
        }
        Logger.debug(TAG, "isForeground : " + ret);
        return ret;
    }

    /**
     * Order: the stored preference, then the manifest meta-data LEBIAN_SECID trimmed, then the
     * fixed default "def.d" when both are absent or empty.
     */
    public String getSecId() {
        String secid = null;
        try {
            secid = PreferencesHelper.getString(context, "lebian_module_extractinfo", "LEBIAN_SECID", null);
            if (secid == null) {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo.metaData.containsKey("LEBIAN_SECID")) {
                    Object objSecId = appInfo.metaData.get("LEBIAN_SECID");
                    // String.valueOf accepts any meta-data type, so a numeric id becomes its
                    // decimal text.
                    secid = String.valueOf(objSecId);
                    secid = secid.trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return secid != null && secid.length() != 0 ? secid : "def.d";
    }

    /**
     * The flag file sits in the parent of the cache directory; its existence alone marks
     * acceptance, and it is never removed here.
     */
    public static void createPrivacyFlagFile(Context c) {
        try {
            File file = new File(c.getCacheDir().getParent(), "lebian_privacy");
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the START_CHECK_PRIVACY_PERMISSION setting is off, when the flag file exists, or
     * when SELECTED_AREA is non-zero; false only when checking is on, the file is absent and the
     * area is 0.
     */
    public static boolean isPrivacyAccepted(Context c) {
        if (!GlobalSettingsHelper.getGlobalBoolean(c, "START_CHECK_PRIVACY_PERMISSION", false)) {
            return true;
        }
        boolean ret = new File(c.getCacheDir().getParent(), "lebian_privacy").exists();
        if (!ret) {
            int show = GlobalSettingsHelper.getGlobalInt(c, "SELECTED_AREA", 0);
            return show != 0;
        }
        return true;
    }

    public int getModuleId() {
        // Returns the build's platform type unless the USE_BWBX global setting is on, in which
        // case the fixed id 211 is returned.
        if (!isUseBwbx(context)) {
            return BuildInfo.PLATFORM_TYPE;
        }
        return 211;
    }

    public static boolean isUseBwbx(Context c) {
        return GlobalSettingsHelper.getGlobalBoolean(c, "USE_BWBX", false);
    }

    /**
     * Prefers the application context's loader and falls back to the given context's loader only
     * when there is no application context.
     */
    public static ClassLoader getAppClassLoader(Context c) {
        if (c.getApplicationContext() != null) {
            return c.getApplicationContext().getClassLoader();
        }
        return c.getClassLoader();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 uppercase hex
     * digits, or null on failure.
     */
    public static String md5Upper(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes());
            return bytesToHex(bytes).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String generateRandomId() {
        StringBuilder stringBuidler = new StringBuilder();
        SecureRandom rand = new SecureRandom();
        int randNumber = 0;
        // Builds 16 characters, each chosen with equal odds among a digit, an uppercase code and a
        // lowercase code.
        for (int i = 0; i < 16; i++) {
            randNumber = rand.nextInt(3);
            switch (randNumber) {
                case 0: {
                    stringBuidler.append(rand.nextInt(10));
                    break;
                }
                case 1: {
                    // nextInt(25) gives 0 to 24, so the code point lies in 65 to 89; the lowercase
                    // branch likewise gives 97 to 121.
                    stringBuidler.append((char) (rand.nextInt(25) + 65));
                    break;
                }
                case 2: {
                    stringBuidler.append((char) (rand.nextInt(25) + 97));
                    break;
                }
                default:
                    break;
            }
        }
        return stringBuidler.toString();
    }

    /**
     * Finishes every activity found through reflection in this process; an empty list from a
     * reflection failure finishes nothing.
     */
    public static void finishActivitys() {
        List<Activity> acts = getActivities();
        for (Activity act : acts) {
            Logger.debug(TAG, "gactivity:" + act);
            act.finish();
        }
    }

    /**
     * Reads ActivityThread's private mActivities map and each record's activity field; on failure
     * the list keeps whatever was added before the exception.
     */
    public static List<Activity> getActivities() {
        List<Activity> acts = new ArrayList<>();
        try {
            Class<?> ActivityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = ActivityThread.getMethod("currentActivityThread");
            Object activityThread = currentActivityThread.invoke(null);
            Field mActivities = ActivityThread.getDeclaredField("mActivities");
            mActivities.setAccessible(true);
            Map activities = (Map) mActivities.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity a = (Activity) activityField.get(activityRecord);
                acts.add(a);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "getTopActivitys", e);
        }
        return acts;
    }

    /**
     * Stops every running service of this uid except those whose process name contains ":lebian."
     * or ends with ":lbcore" or ":lbmain"; any failure silently ends the loop.
     */
    public static void stopOtherServices(Context context) {
        try {
            int uid = android.os.Process.myUid();
            int pid = android.os.Process.myPid();

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // At most 3000 running services are requested from the system.
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(3 * 1000);
            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.uid == uid && !service.process.contains(":lebian.") && !service.process.endsWith(":lbcore") && !service.process.endsWith(":lbmain")) {
                    Intent intent = new Intent();
                    intent.setComponent(service.service);
                    context.stopService(intent);
                    Logger.debug(TAG, "stop services in pid=" + service.pid + ", pname=" + service.process);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Services are stopped first, then each matching process of this uid has its activity stack
     * cleared before being killed, in that order.
     */
    public static void killGameProcesses(Context context) {
        try {
            stopOtherServices(context);
            int uid = android.os.Process.myUid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appInfos = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appInfo : appInfos) {
                if (appInfo.uid == uid) {
                    Logger.debug(TAG, "alive " + appInfo.processName + ", pid=" + appInfo.pid);
                    // The calling process is not exempt: if its name matches none of the excluded
                    // patterns it is killed too, and the loop ends there.
                    if (!appInfo.processName.contains(":lebian.") && !appInfo.processName.endsWith(":lbcore")
                            && !appInfo.processName.endsWith(":lbmain")) {
                        LifeCycleUtils.clearActivityStack(context, appInfo.pid);
                        android.os.Process.killProcess(appInfo.pid);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same reflective map as getActivities; returns null when the map is empty or
     * reflection fails.
     */
    public static Activity getTopActivity() {

        try {
            Class<?> ActivityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = ActivityThread.getMethod("currentActivityThread");
            Object activityThread = currentActivityThread.invoke(null);
            Field mActivities = ActivityThread.getDeclaredField("mActivities");
            mActivities.setAccessible(true);
            Map activities = (Map) mActivities.get(activityThread);
            Activity activity = null;
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // The first record that is not paused wins and ends the search.
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    activity = (Activity) activityField.get(activityRecord);
                    break;
                } else {
                    Field stoppedField = activityRecordClass.getDeclaredField("stopped");
                    stoppedField.setAccessible(true);
                    // A paused but not stopped record is kept only as a fallback, and only the
                    // first such record found, in map iteration order, is kept.
                    if (!stoppedField.getBoolean(activityRecord) && activity == null) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        activity = (Activity) activityField.get(activityRecord);

                    }
                }
            }
            return activity;
        } catch (Exception e) {
            Logger.debug(TAG, "getTopActivity", e);
        }
        return null;
    }

    /**
     * Uses the activity's declared screenOrientation when it can be read, otherwise the current
     * configuration.
     */
    public static boolean isLandscape(Context context, String activityName) {
        int orientation = -1;
        try {
            ComponentName componentName = new ComponentName(context.getPackageName(), activityName);
            PackageManager pm = context.getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(componentName, PackageManager.MATCH_DEFAULT_ONLY);
            orientation = activityInfo.screenOrientation;
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught; orientation stays -1 and the configuration
            // decides.
            Logger.debug("SwitchView", "isLandscape: err", e);
        }
        Logger.debug("SwitchView", "orientation : " + orientation);
        // SCREEN_ORIENTATION_UNSPECIFIED is also -1, so an activity that declares no orientation
        // is judged by the current configuration.
        if (orientation == -1) {
            return context.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE;
        } else {
            // Only the three listed landscape constants count; every other declared orientation
            // gives false.
            return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                    orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                    orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
    }

    /**
     * A server URL from the local settings module overrides everything; otherwise the area picks a
     * region code and the protocol picks the scheme and host form.
     */
    public String getBkUrl() {
        String localSetting = getLocalServerUrl(context);
        if (localSetting != null) {
            return localSetting + "getbk.php";
        }
        int selectedArea = GlobalSettingsHelper.getGlobalInt(context, "SELECTED_AREA", 0);
        int useHttpOrHttps = GlobalSettingsHelper.getGlobalInt(context, "USE_HTTP_OR_HTTPS", 0);
        String baseUrl = null;
        // Areas 1, 2 and 3 map to their own region codes; 0 and every other value use the default
        // region.
        switch (selectedArea) {
            case 1: {
                baseUrl = "hk";
                break;
            }
            case 2: {
                baseUrl = "tw";
                break;
            }
            case 3: {
                baseUrl = "sg";
                break;
            }
            default: {
                baseUrl = "cn";
                break;
            }
        }

        // Any USE_HTTP_OR_HTTPS value other than 0 selects https, and the https host adds an "s"
        // after the region code.
        if (useHttpOrHttps == 0) {
            baseUrl = "http://" + baseUrl + ".bg-host.example/getbk.php";
        } else {
            baseUrl = "https://" + baseUrl + "s.bg-host.example/getbk.php";
        }
        return baseUrl;
    }

    private String getLocalServerUrl(Context context) {
        return getLocalSettings(context).getServerUrl();
    }

    /**
     * Fetches the LocalSetting module from the application once and caches it in this instance;
     * the cache is not synchronized.
     */
    private SettingsStore getLocalSettings(Context context) {
        if (localSettings == null) {
            localSettings = (SettingsStore) LBSdkHelper.getApplication().getModule("LocalSetting");
        }
        return localSettings;
    }

    /**
     * Generated on first use and stored, so every later call returns the same 16-character value
     * until the preference is cleared.
     */
    public String getFakeImsi() {
        String imsi = PreferencesHelper.getString(context, "lebian_device_info", "FakeIMSI", null);
        if (imsi == null) {
            imsi = generateRandomId();
            PreferencesHelper.putString(context, "lebian_device_info", "FakeIMSI", imsi);
        }
        return imsi;
    }

    /**
     * Uses "r" as the channel segment of the generated host name.
     */
    public String getUrlRoot() {
        return getUrlRoot("r");
    }

    /**
     * A local server URL is returned unchanged; otherwise the result depends on area and protocol,
     * and every branch except the local override ends with "/".
     */
    public String getUrlRoot(String channel) {
        String urlRoot = null;
        String localSetting = getLocalServerUrl(context);
        if (localSetting != null) {
            return localSetting;
        }

        // sDomain is a stored domain suffix that replaces the built-in default in the area-2 and
        // generic branches but is ignored when protocol is 2 in other areas.
        String urlRootCache = PreferencesHelper.getString(context, "lebian_module_base", "sDomain", null);
        int selectedArea = GlobalSettingsHelper.getGlobalInt(context, "SELECTED_AREA", 0);
        int protocol = GlobalSettingsHelper.getGlobalInt(context, "USE_HTTP_OR_HTTPS", 0);
        Logger.debug(TAG, "getUrlRoot: https=" + protocol);
        // Only protocol 0 gives http; 1 and 2 both give https, and 2 additionally selects the
        // fixed ssl hosts.
        String dn = protocol == 0 ? "http://" : "https://";
        if (selectedArea == 2) {
            if (urlRootCache == null || urlRootCache.length() == 0) {
                urlRootCache = (protocol == 2 ? "sdktwssl.backup-host.example" : "sdktw.backup-host.example") + "/";
            }
            urlRoot = dn + urlRootCache;
        } else if (protocol == 2) {
            urlRoot = dn + ((selectedArea == 0) ? "sdkssl.primary-host.example" : "sdkovssl.primary-host.example") + "/";
        } else {
            String ssEnd = urlRootCache;
            if (urlRootCache == null || urlRootCache.length() == 0) {
                ssEnd = protocol == 0 ? ".primary-host.example/" : ".secure-host.example/";
            }

            String secId = getSecId();
            String plus = null;
            switch (selectedArea) {
                case 1: {
                    plus = "hk";
                    break;
                }
                case 2: {
                    plus = "tw";
                    break;
                }
                case 3: {
                    plus = "sg";
                    break;
                }
                default: {
                    plus = "cn";
                    break;
                }
            }
            urlRoot = dn + secId + channel + plus + ssEnd;
        }
        return urlRoot;
    }

    /**
     * Same scheme and suffix rules as getUrlRoot's generic branch, using lDomain as the stored
     * suffix and a per-region log prefix instead of the security id.
     */
    public String getLogUrl() {
        String ssEnd = PreferencesHelper.getString(context, "lebian_module_base", "lDomain", null);

        int selectedArea = GlobalSettingsHelper.getGlobalInt(context, "SELECTED_AREA", 0);
        int protocol = GlobalSettingsHelper.getGlobalInt(context, "USE_HTTP_OR_HTTPS", 0);
        if (ssEnd == null || ssEnd.length() == 0) {
            ssEnd = protocol == 0 ? ".primary-host.example/" : ".secure-host.example/";
        }

        String dn = protocol == 0 ? "http://" : "https://";

        String plus = null;
        switch (selectedArea) {
            case 1: {
                plus = "log.dshk";
                break;
            }
            case 2: {
                plus = "log.dstw";
                break;
            }
            case 3: {
                plus = "log.dssg";
                break;
            }
            default: {
                plus = "log.dscn";
                break;
            }
        }

        return dn + plus + ssEnd;
    }

    /**
     * USE_KWWD selects the system ANDROID_ID; otherwise the persisted random id from getFakeImsi
     * is used.
     */
    public String getDeviceId(Context context) {
        boolean useKwwd = GlobalSettingsHelper.getGlobalBoolean(context, "USE_KWWD", false);
        String deviceId;
        if (useKwwd) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            deviceId = getFakeImsi();
        }
        return deviceId;
    }

    /**
     * Only the random id is hashed, to 32 uppercase hex digits; with USE_KWWD on, ANDROID_ID is
     * returned as is.
     */
    public String getDeviceIdMd5(Context context) {
        boolean useKwwd = GlobalSettingsHelper.getGlobalBoolean(context, "USE_KWWD", false);
        String deviceId;
        if (useKwwd) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            deviceId = md5Upper(getFakeImsi());
        }
        return deviceId;
    }

    /**
     * Top-task check only: true when the privacy gate fails or the top activity is null, false for
     * an empty task list or a different package.
     */
    public static boolean isAppInForeground(Context context) {
        boolean isInForeground = true;
        if (isPrivacyAccepted(context)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ActivityManager.RunningTaskInfo task = tasks.get(0);
                if (task.topActivity == null) {
                    return isInForeground;
                }
                String runPackageName = task.topActivity.getPackageName();
                Logger.debug(TAG, "runPackageName=" + runPackageName);
                if (runPackageName.length() > 0 && runPackageName.equals(context.getPackageName())) {
                    isInForeground = true;
                } else {
                    isInForeground = false;
                }
            } else {
                isInForeground = false;
            }
        }
        return isInForeground;
    }

    /**
     * Overloads fill in position 1, sameend true and a null bundle as defaults.
     */
    public static void switchToDownloadFullRes(Context context) {
        switchToDownloadFullRes(context, 1);
    }

    public static void switchToDownloadFullRes(Context context, int position) {
        switchToDownloadFullRes(context, position, true, null);
    }

    public static void switchToDownloadFullRes(Context context, int position, Bundle bundle) {
        switchToDownloadFullRes(context, position, true, bundle);
    }

    public static void switchToDownloadFullRes(Context context, int position, boolean sameend) {
        switchToDownloadFullRes(context, position, sameend, null);
    }

    /**
     * Loads GameUtil through the app class loader without initializing it and invokes its static
     * four-argument method; any failure, including a missing class, is printed and ignored.
     */
    public static void switchToDownloadFullRes(Context context, int position, boolean sameend, Bundle bundle) {
        Logger.debug(TAG, "switchToDownloadFullRes enter");
        try {
            String className = "com.galtenor.assetsonly.main.GameUtil";
            ClassLoader cl = getAppClassLoader(context);
            Class<?> gameUtilClz = Class.forName(className, false, cl);
            Class[] parameterTypes = {Context.class, int.class, boolean.class, Bundle.class};
            Method switchMethod = gameUtilClz.getDeclaredMethod("switchToDownloadFullRes", parameterTypes);
            switchMethod.setAccessible(true);
            switchMethod.invoke(null, context, position, sameend, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps one SharedPreferences file and a single Editor created in the constructor, shared by
     * all put and remove calls on this object.
     */
    public static class PreferenceStore {
        private SharedPreferences prefs = null;
        private SharedPreferences.Editor editor = null;
        int retryCount = 0;

        @SuppressWarnings("deprecation")
        @SuppressLint("WrongConstant")
        public PreferenceStore(Context context, String name) {
            // MODE_MULTI_PROCESS is chosen on Honeycomb and later so other processes of the app
            // see changes to the same file.
            int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
            prefs = context.getSharedPreferences(name, mode);
            editor = prefs.edit();
        }

        /**
         * Only Boolean, Float, Integer, Long and String values are stored; any other type, or
         * null, adds nothing but still commits pending edits.
         */
        public boolean put(String key, Object object) {
            boolean flag;
            if (object instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) object).booleanValue());
            } else if (object instanceof Float) {
                editor.putFloat(key, ((Float) object).floatValue());
            } else if (object instanceof Integer) {
                editor.putInt(key, ((Integer) object).intValue());
            } else if (object instanceof Long) {
                editor.putLong(key, ((Long) object).longValue());
            } else if (object instanceof String) {
                editor.putString(key, (String) object);
            }

            // commit is attempted up to three times
            do {
                flag = editor.commit();
            } while (!flag && ++retryCount < 3);
            // The counter is reset so the next put gets a fresh set of attempts.
            retryCount = 0;
            return flag;
        }

        /**
         * Commits once, with no retry, and returns the commit result.
         */
        public boolean remove(String key) {
            return editor.remove(key).commit();
        }

        /**
         * The default's type picks the getter, so passing 0 reads an int and 0L reads a long; a
         * null default reads a String, and any other type returns null.
         */
        public Object get(String key, Object defaultObj) {
            Object retVal = null;
            if (defaultObj instanceof Boolean) {
                retVal = prefs.getBoolean(key, ((Boolean) defaultObj).booleanValue());
            } else if (defaultObj instanceof Float) {
                retVal = prefs.getFloat(key, ((Float) defaultObj).floatValue());
            } else if (defaultObj instanceof Integer) {
                retVal = prefs.getInt(key, ((Integer) defaultObj).intValue());
            } else if (defaultObj instanceof Long) {
                retVal = prefs.getLong(key, ((Long) defaultObj).longValue());
            } else if (defaultObj instanceof String || defaultObj == null) {
                retVal = prefs.getString(key, (String) defaultObj);
            }
            return retVal;
        }

    }
}
