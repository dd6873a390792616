/*
 * Sends error reports to a statistics endpoint as Base64-encoded JSON in a GET query. reportError
 * queues the work on a thread pool. That work gathers the user id, channel ids, an MD5, the
 * package name, the exception text and a version code, then calls NetworkUtil.requestGet. The
 * version code comes from a marker entry inside the APK, then a file at a derived path, then
 * manifest meta-data, then versionCode. One instance is kept per process, and it holds the first
 * Context passed in.
 */
package com.galtenor.assetsonly.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.galtenor.assetsonly.executor.ThreadPool;
import com.galtenor.assetsonly.util.Logger;
import com.galtenor.assetsonly.md5.Md5Helper;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class UpdateReporter {

    private Context context;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile UpdateReporter instance;

    private UpdateReporter(Context ctx){
        this.context = ctx;
    }

    /**
     * Returns 0 when the file is missing, empty or not an integer. A null first line makes
     * Integer.valueOf throw NumberFormatException, which is caught.
     */
    private int readVerCodeFile(String filePath) {
        int verCode = 0;
        try (InputStream inputStream = new FileInputStream(filePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            verCode = Integer.valueOf(reader.readLine());
        } catch (IOException | NumberFormatException e) {

        }
        return verCode;
    }

    /**
     * Each source is tried only while the result is still 0 or below: the marker entry when
     * enableHuList is set, then LEBIAN_VERCODE meta-data unless getByPM, then versionCode. For
     * example, a marker holding 120 returns 120 without touching PackageManager.
     */
    private int getApkVersionCode(String apkPath, boolean getByPM, boolean enableHuList) {
        int vercode = 0;

        if (enableHuList) {
            //从APK里读取真实版本号
            try (ZipFile zipFile = new ZipFile(apkPath)) {
                ZipEntry zipEntry = zipFile.getEntry("assets/lebian/LEBIAN_VERCODE.MF");
                if (zipEntry != null) {
                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    vercode = Integer.valueOf(reader.readLine());
                    reader.close();
                    inputStream.close();
                }
            } catch (IOException | NumberFormatException e) {
                // Only an I/O or parse error reaches this fallback; a missing entry leaves 0. The
                // fallback path is the APK path followed directly by the entry name.
                String unzipPath = apkPath + "assets/lebian/LEBIAN_VERCODE.MF";
                vercode = readVerCodeFile(unzipPath);
                Logger.info("ReportQueryUpdateError", "getVerCodeFromApk: use hulist:" + vercode);
            }
        }

        if (vercode <= 0) {
            try {
                // getPackageArchiveInfo returns null for an unparsable file. The resulting
                // exception is swallowed and 0 is returned.
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath,
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                if (!getByPM) {
                    Bundle bd = packageInfo.applicationInfo.metaData;
                    if (bd != null) {
                        vercode = bd.getInt("LEBIAN_VERCODE", 0);
                    }
                }
                if (vercode <= 0) {
                    vercode = packageInfo.versionCode;
                }
            } catch (Exception e) {
            }
        }
        return vercode;
    }

    /**
     * The lock is taken only while instance is null. Later calls ignore their context argument.
     */
    public static UpdateReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateReporter.class) {
                if (instance == null) {
                    instance = new UpdateReporter(context);
                }
            }
        }
        return instance;
    }

    private String getUid() {
        return PreferencesHelper.getString(context, "lebian_module_userinfo", "uid", null);
    }

    private int getMainChannelId() {
        int mainChid = 0;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data throws and is logged, leaving 0.
            mainChid = info.metaData.getInt("MainChId");
        } catch (Exception e) {
            Logger.error("ReportQueryUpdateError", "No meta-data MainChId found in manifest");
        }
        return mainChid;
    }

    private String getClientChannelId() {
        String chid = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // The raw value is turned into text whatever its type. Failing that, the sentinel
            // -123456 tells an absent int key apart from a stored 0.
            Object rawValue = bundle.get("ClientChId");
            chid = rawValue != null ? String.valueOf(rawValue) : null;
            if (chid == null) {
                int rawClientChId = bundle.getInt("ClientChId", -123456);
                if (rawClientChId != -123456) {
                    chid = String.valueOf(rawClientChId);
                }
            }
        } catch (Exception e) {
            Logger.info("ReportQueryUpdateError", "getClientChId e:" + e);
        }
        // This falls back to "0" when nothing is found or the lookup throws, so trim never sees
        // null.
        if (chid == null) {
            chid = "0";
        }

        return chid.trim();
    }

    public void reportError(final int errType, final String msg, final Exception e) {

        // The call returns at once; failures inside the queued work are only logged.
        ThreadPool.getInstance().execute(new Thread("ReportQueryUpdateError:reportAction") {
            @Override
            public void run() {
                try {
                    String urlStr = BaseUtil.getInstance(context).getUrlRoot("s") + "sdkstatistics.php";
                    StringBuilder sb = new StringBuilder(urlStr);
                    sb.append("?action=47");
                    JSONObject json = new JSONObject();
                    json.put("uid",         getUid());
                    json.put("chid",        getMainChannelId());
                    json.put("omd5",        Md5Helper.getInstance(context).getMd5(true));
                    json.put("clientchid",  getClientChannelId());
                    // The client channel id is URL-encoded, with spaces written as %20 instead of
                    // +.
                    json.put("cpmeta",      URLEncoder.encode(getClientChannelId(), "UTF-8").replaceAll("\\+", "%20"));
                    json.put("errType",     errType);
                    StringBuffer sb2 = new StringBuffer();
                    if (!TextUtils.isEmpty(msg)) {
                        sb2.append(msg);
                        sb2.append("\r\n");
                    }
                    if (e != null) {
                        StringWriter out = new StringWriter();
                        PrintWriter pw = new PrintWriter(out);
                        e.printStackTrace(pw);

                        // Each cause is printed in full after the top trace, separated by CRLF.
                        Throwable child = e.getCause();
                        while (child != null) {
                            child.printStackTrace(pw);
                            pw.append("\r\n");
                            child = child.getCause();
                        }
                        // Closing flushes the PrintWriter into the StringWriter before its text is
                        // read.
                        pw.close();

                        sb2.append(out.toString());
                    }

                    json.put("excpt",       sb2.toString());
                    json.put("pkg",         context.getPackageName());
                    // This reads the installed APK, preferring the marker entry, then
                    // LEBIAN_VERCODE meta-data.
                    json.put("vercode",     getApkVersionCode(context.getPackageResourcePath(), false, true));
                    Logger.info("ReportQueryUpdateError", "json=" + json);
                    // Base64.DEFAULT inserts line breaks. The outer URL encoding escapes those
                    // along with +, / and =, keeping data a single query value.
                    sb.append("&data=" + URLEncoder.encode(Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT), "UTF-8"));
                    Logger.info("ReportQueryUpdateError", "notifyAction getURL:" + sb.toString());
                    NetworkUtil.requestGet(sb.toString(), context);
                } catch (Exception e) {
                    // Any failure while building or sending the report is logged once, with no
                    // retry.
                    Logger.info("ReportQueryUpdateError", "APP Action Exception:", e);
                }
            }
        });
    }
}
