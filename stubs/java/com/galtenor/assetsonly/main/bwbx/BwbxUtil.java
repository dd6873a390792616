/*
 * Stand-in for the Lebian runtime's downloader, com.galtenor.assetsonly.main.bwbx.BwbxUtil in assetsonly.jar, which
 * LebianSdk reaches by reflection through the app's class loader. The game ships as a small package and the rest of
 * its resources (TOTAL_SIZE bytes) comes down in the background while it plays. There are no resources to fetch
 * here: while the download is open, one STEP_SIZE part counts as fetched every STEP_MILLIS on the main looper. The
 * downloaded size is kept in the app's preferences (lebian_bwbx), and after each part the proportion is broadcast
 * as the runtime does (<pkg>.action.downloadProportionInfo, extra proportion). must.LBSdkHelper.attachBaseContext
 * attaches it to the app when the app starts; BGService opens and closes it for the host's intents.
 */
package com.galtenor.assetsonly.main.bwbx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galtenor.assetsonly.IDownloadStatusCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BwbxUtil {
    public static final long TOTAL_SIZE = 160L * 1024 * 1024;
    public static final long STEP_SIZE = TOTAL_SIZE / 10;
    public static final long STEP_MILLIS = 10_000;
    /** getDownloadStatus: closed, downloading, all downloaded. */
    public static final int CLOSED = 0;
    public static final int DOWNLOADING = 1;
    public static final int FINISHED = 2;

    private static Context context;
    private static Handler handler;
    private static boolean open;
    private static boolean extracting;
    private static boolean showProgressImmediately;
    private static long sessionSize;
    private static final List<Object> listeners = new ArrayList<Object>();
    private static final Runnable step = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    /** The runtime starts with the app: closed, nothing fetched in this run yet. */
    public static void attach(Context app) {
        if (handler != null) {
            handler.removeCallbacks(step);
        }
        context = app;
        handler = new Handler(Looper.getMainLooper());
        open = false;
        extracting = false;
        sessionSize = 0;
        listeners.clear();
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("lebian_bwbx", Context.MODE_PRIVATE);
    }

    public static long getLbresDlSize() {
        return prefs().getLong("dlSize", 0);
    }

    public static long getCurrentDlSize() {
        return sessionSize;
    }

    /** The size of all the resources, or of what is left to download. */
    public static long getTotalSize(boolean lebianFullSize) {
        return lebianFullSize ? TOTAL_SIZE : TOTAL_SIZE - getLbresDlSize();
    }

    public static String getCurrCachePath() {
        return new File(context.getFilesDir(), "lebian/res").getPath();
    }

    public static int getDownloadStatus() {
        return getLbresDlSize() >= TOTAL_SIZE ? FINISHED : open ? DOWNLOADING : CLOSED;
    }

    public static boolean isDownloadFinished(Context c) {
        return getLbresDlSize() >= TOTAL_SIZE;
    }

    public static boolean isTwloadFinished(Context c) {
        return isDownloadFinished(c);
    }

    public static boolean isSmallPkg() {
        return getLbresDlSize() < TOTAL_SIZE;
    }

    public static void downloadAllControl(Context c, boolean close) {
        setOpen(!close);
    }

    public static void downloadFullRes(Context c) {
        downloadFullRes(c, false);
    }

    /** Opens the download of everything; the result is the download status it leaves. */
    public static void downloadFullRes(Context c, boolean noPrompt) {
        setOpen(true);
        Intent intent = new Intent("com.galtenor.open.action.downloadResInfo").setPackage(context.getPackageName());
        context.sendBroadcast(intent.putExtra("result", getDownloadStatus()));
    }

    public static void setShowProgressImmediately(boolean show) {
        showProgressImmediately = show;
    }

    /** While the game extracts resources the download waits. */
    public static void setResExtracting(boolean isExtracting) {
        extracting = isExtracting;
    }

    public static void showDownloadRemainingRes(Context c) {
        Toast.makeText(context, "剩余资源 " + getTotalSize(false) / 1024 / 1024 + "MB", Toast.LENGTH_LONG).show();
    }

    public static void showFirstDialog() {
        Toast.makeText(context, "首次进入游戏需下载资源 " + getTotalSize(false) / 1024 / 1024 + "MB",
                Toast.LENGTH_LONG).show();
    }

    /** 0 when the file is already in the resource cache; this stand-in fetches no single files (-1). */
    public static int singleFileDownload(String path) {
        return new File(getCurrCachePath(), path).exists() ? 0 : -1;
    }

    public static boolean addDownloadStatusListener(Object listener) {
        return !listeners.contains(listener) && listeners.add(listener);
    }

    public static boolean removeDownloadStatusListener(Object listener) {
        return listeners.remove(listener);
    }

    public static void setOpen(boolean isOpen) {
        if (open == isOpen) {
            return;
        }
        open = isOpen;
        handler.removeCallbacks(step);
        if (open && showProgressImmediately) {
            broadcastProportion();
        }
        if (open && isSmallPkg()) {
            handler.postDelayed(step, STEP_MILLIS);
        }
        notifyStatus();
    }

    private static void step() {
        if (!extracting) {
            long size = Math.min(TOTAL_SIZE, getLbresDlSize() + STEP_SIZE);
            sessionSize += size - getLbresDlSize();
            prefs().edit().putLong("dlSize", size).commit();
            broadcastProportion();
        }
        if (isSmallPkg()) {
            handler.postDelayed(step, STEP_MILLIS);
        } else {
            notifyStatus();
        }
    }

    private static void broadcastProportion() {
        Intent intent = new Intent(context.getPackageName() + ".action.downloadProportionInfo");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent.putExtra("proportion", (int) (getLbresDlSize() * 100 / TOTAL_SIZE)));
    }

    private static void notifyStatus() {
        for (Object listener : new ArrayList<Object>(listeners)) {
            ((IDownloadStatusCallback) listener).onDownloadStatus(getDownloadStatus());
        }
    }
}
