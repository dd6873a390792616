/*
 * Static entry point through which a host app drives a resource-download and update service. Most
 * public methods either delegate to BwbxUtilHelper or start BGService with an action intent
 * carrying extra.lbsdk.hostintent. Many of them first check that SdkModuleManager reports the SDK
 * present and that the USE_LEBIAN global setting (default true) is on. Results come back
 * asynchronously as broadcasts, and receivers registered here turn them into callback calls;
 * queryUpdate and downloadFullRes also arm a timeout Runnable on the main-thread Handler that
 * broadcasts a failure code on the same action. twiceLoadBackground, netChangeTask,
 * showDialogTask, unFinishDialogClick, twiceLoadBackgroundStop and destroy share the static flags
 * below to pause, resume and prompt around Wi-Fi/cellular switches, so appContext must be set by
 * an entry call first.
 */
package com.galtenor.assetsonly;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.assetsonly.base.BaseUtil;
import com.galtenor.assetsonly.base.BwbxUtilHelper;
import com.galtenor.assetsonly.base.NetworkUtil;
import com.galtenor.assetsonly.base.GlobalSettingsHelper;
import com.galtenor.assetsonly.base.ReceiverCompat;
import com.galtenor.assetsonly.base.UpdateReporter;
import com.galtenor.assetsonly.base.SdkModuleManager;
import com.galtenor.assetsonly.preferences.PreferencesHelper;
import com.galtenor.assetsonly.util.RuntimeState;
import com.galtenor.assetsonly.util.Logger;

import java.lang.reflect.Method;

public class LebianSdk {
    /**
     * Context from the most recent entry call (queryUpdate, downloadFullRes, getDownloadProportion
     * or twiceLoadBackground). It is null until one of these runs, yet the timeout tasks, the stop
     * methods and unFinishDialogClick use it directly.
     */
    private static Context appContext;
    /**
     * Main-looper handler that runs every timeout and network task. destroy clears it and swaps in
     * a new Handler, so Runnables posted before destroy never run afterwards.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 更新查询回调
     */
    private static IQueryUpdateCallback updateCallback;
    /**
     * Keeps updateReceiver registered at most once per process. Nothing resets it, so later
     * queryUpdate calls only replace updateCallback and do not register again.
     */
    private static boolean updateFilterRegistered = false;
    /**
     * Passes the result extra of an updateInfo broadcast to the latest updateCallback, reading 1
     * if the extra is missing. It then cancels the pending query timeout. The timeout's own -4
     * broadcast also arrives here, so callers see real results and timeouts through the same path.
     */
    private static final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no callback the broadcast is dropped and any pending timeout is left in place.
            if (updateCallback == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("com.galtenor.open.action.updateInfo")) {
                try {
                    int updateResult = intent.getIntExtra("result", 1);
                    Logger.info("LebianSdk", "updateReceiver result:" + updateResult);
                    updateCallback.onUpdateResult(updateResult);
                    // This runs only after the callback returns normally, so if the callback
                    // throws, the timeout stays posted and may deliver a later -4.
                    mainHandler.removeCallbacks(queryTimeoutTask);
                } catch (Exception e) {
                    Logger.info("LebianSdk", "LBIGNORE updateReceiver onReceive");
                }
            }
        }
    };

    /**
     * Posted for 20 s by queryUpdate. It re-broadcasts the updateInfo action to this package with
     * result -4, so a query with no answer ends through updateReceiver like any other result.
     */
    private static final Runnable queryTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.info("LebianSdk", "queryUpdate timeout");
            Intent intent = new Intent("com.galtenor.open.action.updateInfo");
            intent.setPackage(appContext.getPackageName());
            intent.putExtra("result", -4);
            appContext.sendBroadcast(intent);
        }
    };

    /**
     * Posted for 10 s by downloadFullRes. It sends result -7 on downloadResInfo. Each per-call
     * download receiver unregisters itself after the first downloadResInfo it sees, so that caller
     * gets whichever of the real result or this -7 arrives first.
     */
    private static final Runnable downloadFullResTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.info("LebianSdk", "downloadFullRes timeout");
            Intent intent = new Intent("com.galtenor.open.action.downloadResInfo");
            intent.setPackage(appContext.getPackageName());
            intent.putExtra("result", -7);
            appContext.sendBroadcast(intent);
        }
    };

    /**
     * Broadcasts proportion -5 on the package-scoped downloadProportionInfo action. The
     * getDownloadProportion receiver forwards this action only when CHOOSE_BY_USER_BWBX_LATER was
     * false at registration.
     */
    private static final Runnable downloadProportionTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.info("LebianSdk", "downloadProportion timeout");
            Intent intent = new Intent(appContext.getPackageName() + ".action.downloadProportionInfo");
            intent.setPackage(appContext.getPackageName());
            intent.putExtra("proportion", -5);
            appContext.sendBroadcast(intent);
        }
    };

    /**
     * Single lazily created instance. It is set back to null on unregister, so the next
     * registration builds a fresh one.
     */
    private static BroadcastReceiver connectivityReceiver;
    /**
     * Wi-Fi state seen on the previous netChangeTask run. Together with firstWifi it decides which
     * transition just happened.
     */
    private static boolean lastWifi = false;
    /**
     * Wi-Fi state when twiceLoadBackground was called. When false, every later network change
     * resumes the download without any prompt.
     */
    private static boolean firstWifi = false;
    /**
     * Makes the first CONNECTIVITY_CHANGE after registration be ignored; that broadcast is sticky
     * and is delivered as soon as the receiver registers. twiceLoadBackground sets this back to
     * true each time.
     */
    private static boolean skipFirstNetChange = true;
    /**
     * True after startBackgroundDownload, false after stopBackgroundDownload or an error
     * broadcast. While true, network-change handling waits 1000 ms instead of 0.
     */
    private static boolean downloading = false;
    /**
     * Last percentage reported by the progress broadcast in choose-later mode. At 99 or more,
     * start and stop requests return early and the connectivity receiver unregisters itself.
     */
    private static int downloadProgress = 0;
    /**
     * Set by twiceLoadBackgroundStop and cleared by twiceLoadBackground. destroy reads it to skip
     * a second unregistration.
     */
    private static boolean stopped;
    private static Runnable netChangeTask;
    /**
     * Ensures netChangeTask and showDialogTask are built once per twiceLoadBackground session.
     * destroy clears it so the next session rebuilds them.
     */
    private static boolean userChoiceEnabled;
    private static Runnable showDialogTask;
    /**
     * showDialogTask sends its broadcast only while this is true, dialogDismissed is false and the
     * device is still off Wi-Fi.
     */
    private static boolean showDialogPending = false;
    private static boolean dialogDismissed = false;
    public static ClassLoader MUST_CL;
    /**
     * Set by destroy and cleared when twiceLoadBackground registers for an unfinished download.
     */
    private static boolean destroyed;
    /**
     * Speed cap sent with cellular downloads and the unfinished-download dialog broadcast. On
     * Wi-Fi, startBackgroundDownload sends -1 instead.
     */
    private static long maxSpeed = 0L;
    /**
     * Receiver from the latest getDownloadProportion call. Each new call unregisters the old one
     * before storing its own.
     */
    private static BroadcastReceiver proportionReceiver;

    private static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        ReceiverCompat.unregisterReceiver(context, receiver);
    }

    private static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        ReceiverCompat.registerReceiver(context, receiver, filter);
    }

    /**
     * Reuses the existing receiver if there is one. Calling this again without unregistering first
     * registers the same instance a second time.
     */
    private static void registerConnectivityReceiver(Context context, IntentFilter filter) {
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
        }
        registerReceiver(context, connectivityReceiver, filter);
    }

    /**
     * Listens on the filter built in twiceLoadBackground. It reacts to download errors and to
     * network changes while a background download is unfinished.
     */
    private static class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Once progress reaches 99, the receiver unregisters itself on the next broadcast, but
            // it still processes the current intent below.
            if (downloadProgress >= 99) {
                if (connectivityReceiver != null) {
                    unregisterConnectivityReceiver(appContext);
                }
            }
            String action = intent.getAction();
            // The package name is joined to the string with no separator, matching how
            // twiceLoadBackground builds the filter. Clearing downloading makes the next network
            // change run with no delay.
            if (action.equals(context.getPackageName() + "com.galtenor.open.downloadcomponent.error")) {
                Logger.info("LebianSdk", "onReceive error downloading");
                downloading = false;
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (skipFirstNetChange) {
                    skipFirstNetChange = false;
                } else {
                    // Cancelling before posting merges bursts of changes into a single
                    // netChangeTask run. For example, three changes within one second while
                    // downloading produce one run about 1 s after the last change.
                    if (NetworkUtil.isConnected(context) && downloadProgress < 99) {
                        Logger.info("LebianSdk", "net change");
                        int delay = downloading ? 1000 : 0;
                        mainHandler.removeCallbacks(netChangeTask);
                        mainHandler.postDelayed(netChangeTask, delay);
                    }
                }
            }
        }
    }

    /**
     * Null callbacks are rejected with false and never reach BwbxUtilHelper.
     */
    public static boolean addDownloadStatusCallback(IDownloadStatusCallback callback) {
        if (callback == null) {
            return false;
        }
        return BwbxUtilHelper.addDownloadStatusCallback(callback);
    }

    /**
     * 方法 afterUpdate
     *
     * @return boolean 是否是更新后第一次启动
     */
    public static boolean afterUpdate() {
        return RuntimeState.isAfterUpdate();
    }

    /**
     * 方法 allowPermission
     *
     * @param context 允许外部调用使用权限弹框确认
     */
    public static void allowPermission(Context context) {
        Logger.info("LebianSdk", "allowPermission");
        BaseUtil.createPrivacyFlagFile(context);
    }

    /**
     * Marks downloading true even when it returns early. Otherwise it asks BGService to resume the
     * zip download, with a speed cap of -1 on Wi-Fi or maxSpeed on cellular; for example, on
     * cellular with maxSpeed 0 it sends 0.
     */
    private static void startBackgroundDownload(Context context, boolean currIsWifi) {
        downloading = true;
        if (downloadProgress >= 99 || isDownloadFinished(context)) {
            return;
        }
        Intent intent = new Intent("com.galtenor.open.action.bwbxdla");
        intent.setPackage(context.getPackageName());
        intent.setComponent(new ComponentName(context, "com.galtenor.assetsonly.main.BGService"));
        intent.putExtra("dlsType", 2);
        intent.putExtra("dlsZipType", 1);
        intent.putExtra("netChange", true);
        intent.putExtra("maxSpeed", currIsWifi ? -1L : maxSpeed);
        intent.putExtra("extra.lbsdk.hostintent", true);
        BaseUtil.startService(intent, context);
    }

    /**
     * Clears downloading, then asks BGService to cancel the zip download, unless progress is
     * already at 99 or more or the download is finished.
     */
    private static void stopBackgroundDownload(Context context) {
        downloading = false;
        if (downloadProgress >= 99 || isDownloadFinished(context)) {
            return;
        }
        Intent intent = new Intent("com.galtenor.open.action.bwbxdla");
        intent.setPackage(context.getPackageName());
        intent.setComponent(new ComponentName(context, "com.galtenor.assetsonly.main.BGService"));
        intent.putExtra("dlsType", 2);
        intent.putExtra("zipCancel", true);
        intent.putExtra("extra.lbsdk.hostintent", true);
        BaseUtil.startService(intent, context);
    }

    public static void cancelHotUpdateDownload(Context context) {
        Logger.info("LebianSdk", "cancelHotUpdateDownload");
        // Acts only when the SDK is present and USE_LEBIAN is on; otherwise it returns silently. A
        // failure to start the service is logged, not thrown.
        if (SdkModuleManager.getInstance(context).sdkExists() && GlobalSettingsHelper.getGlobalBoolean(context, "USE_LEBIAN", true)) {
            try {
                Intent intent = new Intent("com.galtenor.open.action.gameverchk");
                intent.setPackage(context.getPackageName());
                intent.setComponent(new ComponentName(context, "com.galtenor.assetsonly.main.BGService"));
                intent.putExtra("canceldownloading", true);
                intent.putExtra("extra.lbsdk.hostintent", true);
                BaseUtil.startService(intent, context);
                Logger.info("LebianSdk", "cancelHotUpdateDownload start service");
            } catch (Exception e) {
                Logger.warn("LebianSdk", "startService e=" + e);
            }
        }
    }

    /**
     * Same BwbxUtilHelper switch as openDownload, called with true here and false there.
     */
    public static void closeDownload(Context context) {
        BwbxUtilHelper.downloadAllControl(context, true);
    }

    public static void closeShowLoadAnimImmediately(Context context) {
        BwbxUtilHelper.setShowProgressImmediately(context, false);
    }

    /**
     * Nulling the field makes repeated calls do nothing and lets registerConnectivityReceiver
     * create a new instance next time.
     */
    private static void unregisterConnectivityReceiver(Context context) {
        if (connectivityReceiver != null) {
            unregisterReceiver(context, connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    /**
     * 方法 destroy
     * 销毁此模块
     */
    public static void destroy() {
        // The download is stopped before the handler is cleared. removeCallbacksAndMessages(null)
        // drops every pending timeout, netChangeTask and showDialogTask, and the handler is then
        // replaced.
        destroyed = true;
        userChoiceEnabled = false;
        Logger.info("LebianSdk", "destroy");
        if (appContext != null) {
            stopBackgroundDownload(appContext);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // When stopped is true, twiceLoadBackgroundStop has already unregistered the receiver.
        if (!stopped) {
            unregisterConnectivityReceiver(appContext);
        }
    }

    public static void downloadFullRes(Context context) {
        downloadFullRes(context, false, null);
    }

    public static void downloadFullRes(Context context, IDownloadFullResCallback callback) {
        downloadFullRes(context, false, callback);
    }

    public static void downloadFullRes(Context context, boolean noPrompt) {
        downloadFullRes(context, noPrompt, null);
    }

    /**
     * 方法 downloadFullRes
     * 下载全量资源包
     */
    public static void downloadFullRes(Context context, boolean noPrompt, IDownloadFullResCallback callback) {
        // Each call re-arms the 10 s timeout, so calling it again pushes the -7 result out by
        // another 10 s. If the SDK is missing, the callback gets -5 at once, but the download
        // below is still requested. Any exception reports -6.
        Logger.info("LebianSdk", "downloadFullRes context:" + context + " noPrompt:" + noPrompt + " cb:" + callback);
        try {
            appContext = context;
            mainHandler.removeCallbacks(downloadFullResTimeoutTask);
            mainHandler.postDelayed(downloadFullResTimeoutTask, 10000L);
            if (callback != null) {
                if (!SdkModuleManager.getInstance(context).sdkExists()) {
                    callback.onDownloadResult(-5);
                } else {
                    // Registered once per call and removed after its first result, so each
                    // caller's callback fires at most once through this receiver.
                    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            String action = intent.getAction();
                            if (action.equals("com.galtenor.open.action.downloadResInfo")) {
                                try {
                                    int result = intent.getIntExtra("result", -6);
                                    Logger.info("LebianSdk", "downloadReceiver result:" + result);
                                    callback.onDownloadResult(result);
                                    ReceiverCompat.unregisterReceiver(appContext, this);
                                } catch (Exception e) {
                                    Logger.info("LebianSdk", "LBIGNORE downloadReceiver onReceive");
                                }
                            }
                        }
                    };

                    IntentFilter it = new IntentFilter();
                    it.addAction("com.galtenor.open.action.downloadResInfo");
                    ReceiverCompat.registerReceiver(context, downloadReceiver, it);
                }
            }
            //启动下载
            if (noPrompt) {
                // noPrompt true uses the two-argument BwbxUtilHelper overload; false uses the
                // one-argument form.
                BwbxUtilHelper.downloadFullRes(context, noPrompt);
            } else {
                BwbxUtilHelper.downloadFullRes(context);
            }
        } catch (Exception e) {
            Logger.info("LebianSdk", "downloadFullRes");
            if (callback != null) {
                callback.onDownloadResult(-6);
            }
            e.printStackTrace();
        }
    }

    /**
     * 方法 getApkPath
     *
     * @param context 获取host的apk路径
     */
    public static String getApkPath(Context context) {
        // Loads the helper class through SdkModuleManager.MUST_CL without initializing it, then
        // calls its static getApkPath reflectively. Any failure, including the class being absent,
        // returns null.
        String result = null;
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.must.LBSdkHelper", false, SdkModuleManager.MUST_CL);
            Method method = clazz.getDeclaredMethod("getApkPath", Context.class);
            method.setAccessible(true);
            result = (String) method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long getCurrentDlSize(Context context) {
        return BwbxUtilHelper.getCurrentDlSize(context);
    }

    /**
     * Result codes are checked in this order: -1 if USE_LEBIAN is off, 100 if the download is
     * finished, -3 if the SDK is missing, -4 if privacy or permission is not granted, and -2 on an
     * exception. With a null callback, only appContext is updated.
     */
    public static void getDownloadProportion(Context context, IDownloadProportionCallback callback) {
        Logger.info("LebianSdk", "downloadProportion context:" + context + " cb:" + callback);
        try {
            appContext = context;
            if (callback != null) {
                boolean use = GlobalSettingsHelper.getGlobalBoolean(context, "USE_LEBIAN", true);
                if (!use) {
                    callback.onDownloadProportion(-1);
                    return;
                }
                boolean finished = isDownloadFinished(appContext);
                if (finished) {
                    Logger.info("LebianSdk", "downloadProportion finished");
                    callback.onDownloadProportion(100);
                    return;
                }
                if (!SdkModuleManager.getInstance(context).sdkExists()) {
                    callback.onDownloadProportion(-3);
                } else {
                    if (!BaseUtil.isPrivacyAccepted(context) || !BaseUtil.isPermissionGranted(context)) {
                        callback.onDownloadProportion(-4);
                        return;
                    }
                    // Read once here. It fixes, for this receiver's lifetime, whether raw progress
                    // broadcasts or package-scoped proportion broadcasts are forwarded.
                    boolean chooseLater = GlobalSettingsHelper.getGlobalBoolean(context, "CHOOSE_BY_USER_BWBX_LATER", false);
                    BroadcastReceiver receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context c, Intent intent) {
                            String action = intent.getAction();
                            if (chooseLater) {
                                if (action.equals("com.galtenor.open.action.downloadcomponent.progress")) {
                                    int progress = intent.getIntExtra("progress", 0);
                                    // Only this branch writes downloadProgress, which in turn
                                    // drives the 99% cut-offs in ConnectivityReceiver and in
                                    // start/stop.
                                    downloadProgress = progress;
                                    callback.onDownloadProportion(downloadProgress);
                                }
                            } else {
                                // Uses the outer method's context, not the receiver's parameter c,
                                // to build the expected action.
                                if (action.equals(context.getPackageName() + ".action.downloadProportionInfo")) {
                                    try {
                                        int proportion = intent.getIntExtra("proportion", -2);
                                        Logger.debug("LebianSdk", "downloadProportionReceiver proportion:" + proportion);
                                        callback.onDownloadProportion(proportion);
                                    } catch (Exception e) {
                                        Logger.debug("LebianSdk", "LBIGNORE downloadProportionReceiver onReceive");
                                    }
                                }
                            }
                            // Checked in both modes. It reports -6 when unFinishDialogClick(false)
                            // broadcasts the stop action.
                            if (action.equals("com.galtenor.open.action.lbbwbx.stop")) {
                                callback.onDownloadProportion(-6);
                            }
                        }
                    };

                    IntentFilter it = new IntentFilter();
                    it.addAction("com.galtenor.open.action.downloadcomponent.progress");
                    it.addAction("com.galtenor.open.action.lbbwbx.stop");
                    it.addAction(context.getPackageName() + ".action.downloadProportionInfo");
                    // Releasing the previous receiver first stops earlier callers' callbacks from
                    // receiving progress meant for this registration.
                    ReceiverCompat.unregisterReceiver(context, proportionReceiver);
                    proportionReceiver = receiver;
                    ReceiverCompat.registerReceiver(context, receiver, it);
                }
            }
        } catch (Exception e) {
            Logger.info("LebianSdk", "downloadProportion");
            if (callback != null) {
                callback.onDownloadProportion(-2);
            }
            e.printStackTrace();
        }
    }

    public static int getDownloadStatus() {
        return BwbxUtilHelper.getDownloadStatus();
    }


    /**
     * 方法 getHostPackageInfo
     *
     * @param context 获取宿主app版本信息
     */
    public static PackageInfo getHostPackageInfo(Context context) {
        // Before an update, it returns the installed package's info with flags 0, or null if the
        // package is not found. After an update, it asks LBSdkHelper.call for the result instead.
        if (!RuntimeState.isAfterUpdate()) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return packageInfo;
        }
        LBSdkHelper helper = LBSdkHelper.getInstance(context);
        return (PackageInfo) helper.call(2, new Object[] { context, 0 });
    }

    public static long getLbresDlSize(Context context) {
        return BwbxUtilHelper.getLbresDlSize(context);
    }

    public static String getNewResPath(Context context) {
        try {
            // Resolves the helper through the main class loader and calls its static no-argument
            // getHotResPath. Returns null on any failure.
            ClassLoader cl = BaseUtil.getMainClassLoader(context);
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.LBSdkHelper", false, cl);
            Method method = clazz.getDeclaredMethod("getHotResPath");
            method.setAccessible(true);
            return (String) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getResCachePath(Context context) {
        return BwbxUtilHelper.getResCachePath(context);
    }

    public static long getTotalSize(Context context) {
        // Defaults lebianFullSize to true.
        return getTotalSize(context, true);
    }

    public static long getTotalSize(Context context, boolean lebianFullSize) {
        return BwbxUtilHelper.getTotalSize(context, lebianFullSize);
    }


    /**
     * 方法 isDownloadFinished
     *
     * @return boolean 判断当前下载的进度是否为100%
     */
    public static boolean isDownloadFinished(Context context) {
        return BwbxUtilHelper.isDownloadFinished(context);
    }

    /**
     * 方法 isSmallPkg
     *
     * @return 是否是小包模式
     */
    public static boolean isSmallPkg(Context context) {
        return BwbxUtilHelper.isSmallPkg(context);
    }

    public static boolean isTwloadFinished(Context context) {
        return BwbxUtilHelper.isTwloadFinished(context);
    }

    public static void openDownload(Context context) {
        BwbxUtilHelper.downloadAllControl(context, false);
    }

    public static void openShowLoadAnimImmediately(Context context) {
        BwbxUtilHelper.setShowProgressImmediately(context, true);
    }

    /**
     * 方法 queryUpdate
     * 开启对更新信息的查询操作
     */
    public static void queryUpdate(Context context, IQueryUpdateCallback callback, String customChannel) {
        queryUpdate(context, callback, customChannel, null);
    }

    /**
     * Result codes: -3 when USE_LEBIAN is off (also reported), -2 when the SDK is missing, -1 on
     * an exception, and -4 from the timeout. The application context is preferred so the
     * long-lived receiver is not tied to an Activity.
     */
    public static void queryUpdate(Context context, IQueryUpdateCallback callback, String customChannel, Bundle custParams) {
        try {
            boolean use = GlobalSettingsHelper.getGlobalBoolean(context, "USE_LEBIAN", true);
            if (!use) {
                UpdateReporter.getInstance(context).reportError(-1, "use_lebian关闭了", null);
                if (callback != null) {
                    callback.onUpdateResult(-3);
                }
                return;
            }
            appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            mainHandler.removeCallbacks(queryTimeoutTask);
            // Armed before the SDK checks and removed on each early exit for a missing SDK, so
            // only a started or skipped query can still time out.
            mainHandler.postDelayed(queryTimeoutTask, 20000L);
            boolean sdkMissing = false;
            if (callback != null) {
                if (!SdkModuleManager.getInstance(appContext).sdkExists()) {
                    sdkMissing = true;
                    mainHandler.removeCallbacks(queryTimeoutTask);
                    UpdateReporter.getInstance(context).reportError(-1, "SDK未准备好", null);
                    callback.onUpdateResult(-2);
                } else {
                    // Replaces any earlier callback, so only the latest queryUpdate caller hears
                    // results.
                    updateCallback = callback;
                    if (!updateFilterRegistered) {
                        IntentFilter it = new IntentFilter();
                        it.addAction("com.galtenor.open.action.updateInfo");
                        ReceiverCompat.registerReceiver(appContext, updateReceiver, it);
                        updateFilterRegistered = true;
                    }
                }
            }
            if (!sdkMissing) {
                // The queryUpdating flag is consumed here. Without a customChannel, a set flag
                // skips starting the service this time, and the next call proceeds. For example,
                // with the flag true and customChannel null, no service starts and the callback
                // receives -4 after 20 s unless some other updateInfo broadcast arrives first.
                boolean queryUpdating = PreferencesHelper.getBoolean(appContext, "lebian_module_gameinfo", "queryUpdating", false);
                PreferencesHelper.remove(appContext, "lebian_module_gameinfo", "queryUpdating");
                boolean startUpdate = true;
                if (customChannel != null) {
                    startUpdate = true;
                } else {
                    startUpdate = !queryUpdating;
                }
                if (startUpdate) {
                    // Checked again because a null callback skipped the first SDK check.
                    if (!SdkModuleManager.getInstance(appContext).sdkExists()) {
                        mainHandler.removeCallbacks(queryTimeoutTask);
                        return;
                    }
                    try {
                        // Records the calling process id before the service starts.
                        PreferencesHelper.putInt(appContext, "lebian_module_prompt", "queryPid", android.os.Process.myPid());
                        Intent intent = new Intent("com.galtenor.open.action.gameverchk");
                        intent.setPackage(appContext.getPackageName());
                        intent.setComponent(new ComponentName(appContext, "com.galtenor.assetsonly.main.BGService"));
                        intent.putExtra("extra.lbsdk.hostintent", true);
                        intent.putExtra("queryUpdate", true);
                        // Added even when null; a custom channel also forces the query above.
                        intent.putExtra("customChannel", customChannel);
                        if (custParams != null) {
                            intent.putExtra("custParams", custParams);
                        }
                        BaseUtil.startService(intent, appContext);
                    } catch (Exception e) {
                        Logger.info("LebianSdk", "startService e=" + e);
                    }
                }
            }
        } catch (Exception e) {
            Logger.info("LebianSdk", "queryUpdate");
            UpdateReporter.getInstance(context).reportError(-1, null, e);
            if (callback != null) {
                callback.onUpdateResult(-1);
            }
            e.printStackTrace();
        }
    }

    public static void quitGame(Context context) {
        Logger.info("LebianSdk", "quitGame");
        // Same gate as restartGame, but sends type 2 instead of 1 on the gamecontrol action.
        if (SdkModuleManager.getInstance(context).sdkExists() && GlobalSettingsHelper.getGlobalBoolean(context, "USE_LEBIAN", true)) {
            try {
                Intent intent = new Intent("com.galtenor.open.action.gamecontrol");
                intent.setPackage(context.getPackageName());
                intent.setComponent(new ComponentName(context, "com.galtenor.assetsonly.main.BGService"));
                intent.putExtra("type", 2);
                intent.putExtra("extra.lbsdk.hostintent", true);
                BaseUtil.startService(intent, context);
                Logger.info("LebianSdk", "quitGame start service");
            } catch (Exception e) {
                Logger.warn("LebianSdk", "startService e=" + e);
            }
        }
    }

    public static boolean removeDownloadStatusCallback(IDownloadStatusCallback callback) {
        if (callback == null) {
            return false;
        }
        return BwbxUtilHelper.removeDownloadStatusCallback(callback);
    }

    public static void restartGame(Context context) {
        Logger.info("LebianSdk", "restartGame");
        // Requires the SDK present and USE_LEBIAN on. Starts BGService with type 1; errors are
        // logged only.
        if (SdkModuleManager.getInstance(context).sdkExists() && GlobalSettingsHelper.getGlobalBoolean(context, "USE_LEBIAN", true)) {
            try {
                Intent intent = new Intent("com.galtenor.open.action.gamecontrol");
                intent.setPackage(context.getPackageName());
                intent.setComponent(new ComponentName(context, "com.galtenor.assetsonly.main.BGService"));
                intent.putExtra("type", 1);
                intent.putExtra("extra.lbsdk.hostintent", true);
                BaseUtil.startService(intent, context);
                Logger.info("LebianSdk", "restartGame start service");
            } catch (Exception e) {
                Logger.warn("LebianSdk", "startService e=" + e);
            }
        }
    }

    public static void setGlobalSettingsBoolean(Context context, String key, boolean value) {
        Logger.info("LebianSdk", "setGlobalSettings: key:" + key + " value:" + value);
        // USE_LEBIAN cannot be changed through this method, in any letter case. The int variant
        // below has no such guard.
        if (key.equalsIgnoreCase("USE_LEBIAN")) {
            Logger.info("LebianSdk", "setGlobalSettingsBoolean: cant set USE_LEBIAN");
            return;
        }
        PreferencesHelper.putBoolean(context, "lebian_module_global_settings", key, value);
    }

    public static void setGlobalSettingsInt(Context context, String key, int value) {
        Logger.info("LebianSdk", "setGlobalSettings: key:" + key + " value:" + value);
        PreferencesHelper.putInt(context, "lebian_module_global_settings", key, value);
    }

    /**
     * 方法 setPrivacyChecked
     *
     * @param application 告知sdk用户已经同意了使用权限，可以继续运行了
     */
    public static void setPrivacyChecked(Application application) {
        // Falls back to the base context if the application context is null.
        Context context = application.getApplicationContext();
        if (context == null) {
            context = application.getBaseContext();
        }
        // Read before the flag file is created, so the queryUpdate broadcast goes out only when
        // privacy was not yet accepted.
        boolean privacyChecked = BaseUtil.isPrivacyAccepted(context);
        if (!privacyChecked) {
            Intent intent = new Intent("com.galtenor.open.action.queryUpdate");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
        BaseUtil.createPrivacyFlagFile(application);
        // Runs on every call, whether or not privacy was accepted before.
        LBSdkHelper.getInstance(context).attachBaseContext(application, context);
    }

    @Deprecated
    public static boolean setPrivacyChecked(Application application, Context context) {
        setPrivacyChecked(application);
        // Returns the privacy state read after the flag file has been written by the one-argument
        // form.
        return BaseUtil.isPrivacyAccepted(context);
    }

    public static void setResExtracting(Context context, boolean isExtracting) {
        Logger.info("LebianSdk", "setResExtracting context:" + context + " isExtracting:" + isExtracting);
        BwbxUtilHelper.setResExtracting(context, isExtracting);
    }

    public static void showDownloadRemainingRes(Context context) {
        BwbxUtilHelper.showDownloadRemainingRes(context);
    }

    /**
     * 方法 showFirstDialog
     * 显示第一次安装的游戏弹框
     */
    public static void showFirstDialog(Context context) {
        Logger.info("LebianSdk", "showFirstDialog context:" + context);
        BwbxUtilHelper.showFirstDialog(context);
    }

    public static int singleFileDownload(Context context, String url) {
        return BwbxUtilHelper.singleFileDownload(context, url);
    }

    public static void twiceLoad(Context context) {
        Logger.info("LebianSdk", "twiceLoad enter");
        // Requires TWLOAD_API_CONTROL (default false) to be on, the hint preference to be unset,
        // the SDK present, and privacy and permission granted. Otherwise it does nothing.
        final boolean apiEnabled = GlobalSettingsHelper.getGlobalBoolean(context, "TWLOAD_API_CONTROL", false);

        final boolean twLoadNotify = PreferencesHelper.getBoolean(context, "lebian_module_gameinfo", "hint", false);

        if (apiEnabled && !twLoadNotify
                && SdkModuleManager.getInstance(context).sdkExists()
                && BaseUtil.isPrivacyAccepted(context) && BaseUtil.isPermissionGranted(context)) {
            try {
                // Starts BGService twice: first with cancel, then with a dlsType 2
                // downloadingCheck request, in that order.
                Intent intent = new Intent("com.galtenor.open.action.bwbxdla");
                intent.setPackage(context.getPackageName());
                intent.setComponent(new ComponentName(context, "com.galtenor.assetsonly.main.BGService"));
                intent.putExtra("cancel", true);
                intent.putExtra("extra.lbsdk.hostintent", true);
                BaseUtil.startService(intent, context);

                Intent intent1 = new Intent("com.galtenor.open.action.bwbxdla");
                intent1.setPackage(context.getPackageName());
                intent1.setComponent(new ComponentName(context, "com.galtenor.assetsonly.main.BGService"));
                intent1.putExtra("dlsType", 2);
                intent1.putExtra("downloadingCheck", true);
                intent1.putExtra("extra.lbsdk.hostintent", true);
                BaseUtil.startService(intent1, context);
            } catch (Exception e) {
                Logger.info("LebianSdk", "startService e=" + e);
            }
        }
    }

    public static void twiceLoadBackground(Context context) {
        Logger.info("LebianSdk", "twiceLoadBackground start");
        appContext = context.getApplicationContext();
        // Snapshots Wi-Fi state as both the starting and the previous state for later transitions.
        boolean wifi = NetworkUtil.isWifi(appContext);
        firstWifi = wifi;
        lastWifi = firstWifi;

        final boolean chooseLater = GlobalSettingsHelper.getGlobalBoolean(appContext, "CHOOSE_BY_USER_BWBX_LATER", false);
        // The tasks are built only in choose-later mode and only once until destroy clears
        // userChoiceEnabled.
        if (chooseLater && !userChoiceEnabled) {
            netChangeTask = new Runnable() {
                @Override
                public void run() {
                    boolean currIsWifi = NetworkUtil.isWifi(appContext);
                    Logger.info("LebianSdk", "downloading:" + downloading + " progress:" + downloadProgress + " currIsWifi:" + currIsWifi + " firstIsWifi:" + firstWifi);
                    // Trace: starting on Wi-Fi and still on Wi-Fi last time, a switch to cellular
                    // stops the download and schedules the dialog. A return from cellular to Wi-Fi
                    // resumes it. A session that started off Wi-Fi resumes on every change.
                    if (firstWifi) {
                        if (lastWifi) {
                            // wifi -> 4g
                            if (!currIsWifi) {
                                Logger.info("LebianSdk", "need show dialog");
                                dialogDismissed = false;
                                showDialogPending = true;
                                stopBackgroundDownload(appContext);
                                // 先等5s，如果5s之后网络还不是wifi才弹框
                                if (showDialogTask != null) {
                                    // The 5 s delay lets a brief drop from Wi-Fi recover before
                                    // the user is asked.
                                    mainHandler.postDelayed(showDialogTask, 5 * 1000);
                                }
                            } else {
                                dialogDismissed = false;
                                showDialogPending = false;
                                startBackgroundDownload(appContext, currIsWifi);
                            }
                        } else {
                            if (currIsWifi) {
                                // 4g -> wifi
                                dialogDismissed = false;
                                showDialogPending = false;
                                startBackgroundDownload(appContext, currIsWifi);
                            }
                        }
                    } else {
                        dialogDismissed = false;
                        showDialogPending = false;
                        startBackgroundDownload(appContext, currIsWifi);
                    }
                    // Updated after every run so the next change compares against this state.
                    lastWifi = currIsWifi;
                }
            };

            showDialogTask = new Runnable() {
                @Override
                public void run() {
                    boolean currIsWifi = NetworkUtil.isWifi(appContext);
                    // Re-checked when the task runs: the dialog is skipped if Wi-Fi came back or
                    // the user already answered.
                    if (!showDialogPending || dialogDismissed || currIsWifi) {
                        return;
                    }

                    Logger.info("LebianSdk", "show dialog enter");
                    Intent it = new Intent(appContext.getPackageName() + ".action.show_unfinished_dialog");
                    it.putExtra("dltype", 1);
                    it.putExtra("maxSpeed", maxSpeed);
                    appContext.sendBroadcast(it);
                }
            };

            userChoiceEnabled = true;
        }

        // A finished download only triggers twiceLoad, without any receiver. An unfinished one
        // registers the receiver and resets skipFirstNetChange and downloading before twiceLoad
        // runs.
        boolean downloadFinished = isDownloadFinished(context);
        if (downloadFinished) {
            twiceLoad(appContext);
        } else {
            stopped = false;
            IntentFilter it = new IntentFilter();
            it.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            it.addAction(appContext.getPackageName() + "com.galtenor.open.downloadcomponent.error");
            it.addAction(appContext.getPackageName() + ".action.lbbwbxdownloader.speed.max");
            registerConnectivityReceiver(appContext, it);

            skipFirstNetChange = true;
            downloading = true;

            twiceLoad(appContext);

            destroyed = false;
        }
    }

    /**
     * Marks stopped first so a later destroy does not unregister again. It then stops the
     * download, releases the receiver and cancels any pending network or dialog task.
     */
    public static void twiceLoadBackgroundStop() {
        Logger.info("LebianSdk", "twiceLoadBackgroundStop");
        stopped = true;
        stopBackgroundDownload(appContext);

        unregisterConnectivityReceiver(appContext);

        mainHandler.removeCallbacks(netChangeTask);
        mainHandler.removeCallbacks(showDialogTask);
    }

    /**
     * Takes the user's answer to the unfinished-download dialog. True resumes at the cap for the
     * current network. False stops the download, marks the dialog dismissed so a pending
     * showDialogTask exits, and broadcasts lbbwbx.stop, which the proportion receiver reports as
     * -6.
     */
    public static void unFinishDialogClick(boolean downloadFlag) {
        showDialogPending = false;
        dialogDismissed = !downloadFlag;
        if (downloadFlag) {
            startBackgroundDownload(appContext, NetworkUtil.isWifi(appContext));
        } else {
            stopBackgroundDownload(appContext);
            Intent intent = new Intent("com.galtenor.open.action.lbbwbx.stop");
            appContext.sendBroadcast(intent);
        }
    }
}
