/*
 * Keeps the must, main, vm and ui SDK jars in a directory under the app's data dir, and handles
 * their whole life there. It extracts them from assets, or from the DebugModule jar dir, on first
 * run or after the build stamp changes, and promotes downloaded updates from "new/<module>/" into
 * place. It also resolves each module's version from preferences or the jar itself, and loads the
 * must jar into a class loader published as MUST_CL. init() detects a reinstall, re-extracts,
 * records defaults, may import staged modules from the non-newver layout, and activates the must
 * jar; load() then builds the loader. Versions and flags are cached in fields and persisted to
 * "lebian_module_base" under keyPrefix.
 */
package com.galtenor.assetsonly.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.galtenor.assetsonly.LBSdkHelper;
import com.galtenor.assetsonly.LebianSdk;
import com.galtenor.assetsonly.assist.IntentRouter;
import com.galtenor.assetsonly.debug.ModuleConfig;
import com.galtenor.assetsonly.preferences.PreferencesHelper;
import com.galtenor.assetsonly.util.ClassLoaderFactory;
import com.galtenor.assetsonly.util.Logger;
import com.galtenor.assetsonly.util.RuntimeState;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.zip.ZipFile;

public class SdkModuleManager implements Serializable {
    public static final String MAIN_JAR = "assetsonly.jar";
    public static final String BGSERVICE_CLASS_NAME = "com.galtenor.assetsonly.main.BGService";
    public static final String UI_JAR = "lbui.jar";
    public static final String VM_JAR = "lbvmrt.jar";
    public static final String MUST_JAR = "lbmust.jar";
    public static final String BASE_JAR = "lebianbase.jar";
    /**
     * Set by load() to the class loader over sdkDir/lbmust.jar and mirrored into
     * LebianSdk.MUST_CL; it stays unchanged if the jar is still missing after re-extraction.
     */
    public static ClassLoader MUST_CL;
    /**
     * Appended to sdkDir for the newVer layout; updateSdkInfo strips it off again to reach the
     * parent directory.
     */
    public static final String NEWVER_SDK_DIR = "newver/";
    /**
     * Created lazily by getInstance under the class lock; managers from newInstance or the
     * two-argument constructor are separate objects.
     */
    private static SdkModuleManager instance;
    /** sdk jar所在的目录 */
    private String sdkDir;
    private String dataDir;
    private String externalFilesDir;
    private Context context;
    /**
     * Cached versions, where -1 means no jar or record was found; filled by the getXxxVer
     * resolvers, updateSdkInfo or the setters, and written out by saveVersions.
     */
    private int mainVersion;
    private int vmVersion;
    private int uiVersion;
    private int mustVersion;
    /**
     * Per-module flags parsed by the setXxxFlag methods (0 when unparsable) and persisted only by
     * saveVersions(false).
     */
    private int mainFlag;
    private int vmFlag;
    private int uiFlag;
    private int mustFlag;
    /**
     * "v2" for the newVer layout and empty otherwise, prepended to most preference keys so both
     * layouts can share one preference file; "vmupdate" is read without it.
     */
    private String keyPrefix;
    private boolean newVer;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this manager, and
     * it throws if that thread has none; it is used to defer updateSdkInfo.
     */
    private Handler mainHandler = new Handler();

    private SdkModuleManager(Context context) {
        // The layout is chosen from RuntimeState.isRunningOnVm(): the newver subdirectory and "v2"
        // keys when true.
        this(context, RuntimeState.isRunningOnVm());
    }

    private SdkModuleManager(Context context, boolean newVer) {
        this.context = context;
        this.newVer = newVer;
        dataDir = context.getApplicationInfo().dataDir;
        externalFilesDir = "/Android/data/" + this.context.getApplicationInfo().packageName + "/files";
        // Keeps a trailing slash because jar names are concatenated directly, e.g. dataDir
        // "/data/data/pkg" with newVer gives "/data/data/pkg/.lebiansdk/newver/" and
        // "/data/data/pkg/.lebiansdk/newver/lbmust.jar".
        sdkDir = dataDir + "/.lebiansdk/" + (newVer ? NEWVER_SDK_DIR : "");
        keyPrefix = newVer ? "v2" : "";
    }

    public static SdkModuleManager getInstance(Context context) {
        // Only the Context passed on the first call is kept; later callers get the same instance
        // whatever context they pass.
        synchronized (SdkModuleManager.class) {
            if (instance == null) {
                instance = new SdkModuleManager(context);
            }
        }
        return instance;
    }

    /**
     * 获取安装标识：调试jar的修改时间校验值，否则为apk的修改时间
     */
    private long getBuildStamp() {
        // Gives the stamp that init uses to detect a reinstall: a checksum of the debug jars'
        // modification times when DebugModule is enabled, otherwise the APK file's lastModified.
        // Changing either one makes init wipe and re-extract.
        long stamp = 0;
        ModuleConfig debugModule = (ModuleConfig) LBSdkHelper.getApplication().getModule("DebugModule");
        if (debugModule.isEnabled()) {
            stamp = computeJarsChecksum(debugModule);
        }
        // Falls back to the APK time when the debug module is off or its checksum came out as 0.
        if (stamp <= 0) {
            stamp = new File(context.getPackageResourcePath()).lastModified();
        }
        return stamp;
    }

    public static SdkModuleManager newInstance(Context context, boolean newVer) {
        // Returns a new, independent manager, not the shared instance, for an explicitly chosen
        // layout.
        return new SdkModuleManager(context, newVer);
    }

    private void readObject(ObjectInputStream objectinputstream) throws IOException {
        // Only the main, vm and ui versions are restored, in the order writeObject wrote them;
        // context, directories, the must version and the flags stay at their defaults in a
        // deserialized object.
        mainVersion = objectinputstream.readInt();
        vmVersion = objectinputstream.readInt();
        uiVersion = objectinputstream.readInt();
    }

    private void writeObject(ObjectOutputStream objectoutputstream) throws IOException {
        // The field order here must match readObject.
        objectoutputstream.writeInt(mainVersion);
        objectoutputstream.writeInt(vmVersion);
        objectoutputstream.writeInt(uiVersion);
    }

    protected void activateAllModules() {
        // Promotes any staged download for each module, with the must jar first; modules with
        // nothing staged are left alone.
        activateNewModule(MUST_JAR);
        activateNewModule(MAIN_JAR);
        activateNewModule(VM_JAR);
        activateNewModule(UI_JAR);
    }

    /**
     * 存储新sdk版本信息
     * @param def 是否是默认sdk的信息
     */
    protected void saveVersions(boolean def) {
        // def=true records only the default versions (e.g. key "v2defmain" in the newVer layout).
        // def=false records the downloaded versions together with their flags, which
        // copyNewerModule and the flag-based lookups later read.
        String prefix = keyPrefix;
        if (def) {
            PreferencesHelper.putInt(context, "lebian_module_base", prefix + "defmust", mustVersion);
            PreferencesHelper.putInt(context, "lebian_module_base", prefix + "defmain", mainVersion);
            PreferencesHelper.putInt(context, "lebian_module_base", prefix + "defvm", vmVersion);
            PreferencesHelper.putInt(context, "lebian_module_base", prefix + "defui", uiVersion);
        } else {
            PreferencesHelper.putInt(context, "lebian_module_base", prefix + "newmust", mustVersion);
            PreferencesHelper.putInt(context, "lebian_module_base", prefix + "newmain", mainVersion);
            PreferencesHelper.putInt(context, "lebian_module_base", prefix + "newvm", vmVersion);
            PreferencesHelper.putInt(context, "lebian_module_base", prefix + "newui", uiVersion);
            PreferencesHelper.putInt(context, "lebian_module_base", prefix + "mustflag", mustFlag);
            PreferencesHelper.putInt(context, "lebian_module_base", prefix + "mainflag", mainFlag);
            PreferencesHelper.putInt(context, "lebian_module_base", prefix + "vmflag", vmFlag);
            PreferencesHelper.putInt(context, "lebian_module_base", prefix + "uiflag", uiFlag);
        }
    }

    /**
     * 从资产可执行文件中解压可执行文件
     */
    protected void extractJarsFromAssets() {
        // Each jar is extracted on its own; a failure for one jar is logged and does not stop the
        // others.
        String[] jarList = new String[]{MUST_JAR, MAIN_JAR, VM_JAR, UI_JAR};
        File sdkStorage = new File(sdkDir);
        if (!sdkStorage.exists()) {
            sdkStorage.mkdirs();
        }
        for (int i = 0; i < jarList.length; i++) {
            String assetsFileName = jarList[i];
            String newPath = sdkDir + assetsFileName;
            final byte[] buf = new byte[1024];
            // The copy goes to "<jar>.ext" first, so a partial or broken copy never replaces the
            // jar currently in use.
            try (InputStream input = openAssetStream(context, assetsFileName);
                 FileOutputStream output = new FileOutputStream(newPath + ".ext")) {

                int len;
                while ((len = input.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }

                // The streams are closed before the ZipFile check below so the file is fully
                // written; try-with-resources closing them again afterwards has no further effect.
                output.flush();
                output.close();
                input.close();
                File extFile = new File(newPath + ".ext");
                try {
                    // Opening the copy as a zip validates it; the live jar is deleted and replaced
                    // only after this succeeds, so an invalid copy leaves the previous jar
                    // untouched.
                    new ZipFile(extFile).close();
                    File realFile = new File(newPath);
                    realFile.delete();
                    extFile.renameTo(realFile);
                    realFile.setReadOnly();
                } catch (Exception e) {
                    Logger.info("LBSMC", "invalid " + assetsFileName);
                    Logger.error("LBSMC", e);
                    extFile.delete();
                }
            } catch (Exception e) {
                Logger.info("LBSMC", "extract jar failed: " + assetsFileName);
                File file = new File(newPath + ".ext");
                file.delete();
            }
        }

        // updateSdkInfo is posted rather than called, so it runs later on mainHandler's thread and
        // reads the jars just extracted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateSdkInfo();
            }
        });

        // 如果ui jar存在，复制到apk数据区
        if (hasUiModule()) {
            String uiDataPath = context.getApplicationInfo().dataDir + "/lebian/";
            BaseUtil.resetDir(new File(uiDataPath));
            BaseUtil.copyToDir(sdkDir + UI_JAR, uiDataPath);
        }
    }

    public String getDownloadDir() {
        // Staging root for downloaded modules; each module's jar sits in "new/<module>/<jar>",
        // e.g. sdkDir + "new/main/assetsonly.jar".
        return sdkDir + "new/";
    }

    /**
     * 获取main.jar最新版本号，获取顺序
     * (1)更新后存储进 xml 文件的版本号
     * (2)xml 中的默认版本号
     * (3)从升级目录 new/main 下的jar中获取的版本号
     * (4)从sdk目录下的jar中获取的版本号
     */
    public int getMainVer() {
        // The staged jar path is checked first, so a version is still resolved when only a
        // download exists and the installed jar is missing.
        File file = new File(sdkDir + "new/" + "main/", MAIN_JAR);
        int version = -1;

        // 通过两个文件判断是否存在升级文件
        if (file.exists() || hasMainModule()) {
            // 从xml文件中取结果 关键字newmain
            version = PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix + "newmain", -1);
            if (version == -1) {
                // 同样从xml文件取结果,关键字defmain
                version = PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix + "defmain", -1);
            }
            // 以上都失败后 ,从 升级目录 下取结果
            if (version == -1) {
                version = BaseUtil.getInstance(context).getJarVersion(sdkDir + "new/" + "main/" + MAIN_JAR, true);
            }
            // 以上都失败后 ,从sdk目录下读取结果
            if (version == -1) {
                version = BaseUtil.getInstance(context).getJarVersion(sdkDir + MAIN_JAR, true);
            }
        }

        // The result is also cached in mainVersion, so later saveVersions calls persist whatever
        // was resolved here, including -1.
        mainVersion = version;
        return version;
    }

    public int getMustVer() {
        // Uses the same four-step precedence as getMainVer (newmust, defmust, staged jar,
        // installed jar) and caches the result in mustVersion.
        File file = new File(sdkDir + "new/" + "must/", MUST_JAR);
        int version = -1;
        if (file.exists() || hasMustModule()) {
            version = PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix + "newmust", -1);
            if (version == -1) {
                version = PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix + "defmust", -1);
            }
            if (version == -1) {
                version = BaseUtil.getInstance(context).getJarVersion(sdkDir + "new/" + "must/" + MUST_JAR, true);
            }
            if (version == -1) {
                version = BaseUtil.getInstance(context).getJarVersion(sdkDir + MUST_JAR, true);
            }
        }
        mustVersion = version;
        return version;
    }

    public int getOriginalMainVer() {
        // Ignores staged downloads and the "newmain" record, so it reports the default installed
        // version: defmain, else the version read from sdkDir's jar, else -1.
        int version = -1;
        if (hasMainModule()) {
            // 在xml中获取结果
            version = PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix + "defmain", -1);
            // 如果xml中没有结果 则在sdkDir下 获取
            if (version == -1) {
                version = BaseUtil.getInstance(context).getJarVersion(sdkDir + MAIN_JAR, true);
            }
        }
        return version;
    }

    public int getOriginalMustVer() {
        int version = -1;
        if (hasMustModule()) {
            // Reports the default installed must version (defmust, then sdkDir's jar); staged
            // downloads are ignored.
            version = PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix + "defmust", -1);
            if (version == -1) {
                version = BaseUtil.getInstance(context).getJarVersion(sdkDir + MUST_JAR, true);
            }
        }
        return version;
    }

    public int getOriginalUIVer() {
        int version = -1;
        if (hasUiModule()) {
            // Reports the default installed ui version (defui, then sdkDir's jar); staged
            // downloads are ignored.
            version = PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix + "defui", -1);
            if (version == -1) {
                version = BaseUtil.getInstance(context).getJarVersion(sdkDir + UI_JAR, true);
            }
        }
        return version;
    }

    public int getUIVer() {
        // Uses the same precedence as getMainVer (newui, defui, staged jar, installed jar) and
        // caches the result in uiVersion.
        File file = new File(sdkDir + "new/" + "ui/", UI_JAR);
        int version = -1;
        if (file.exists() || hasUiModule()) {
            version = PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix + "newui", -1);
            if (version == -1) {
                version = PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix + "defui", -1);
            }
            if (version == -1) {
                version = BaseUtil.getInstance(context).getJarVersion(sdkDir + "new/" + "ui/" + UI_JAR, true);
            }
            if (version == -1) {
                version = BaseUtil.getInstance(context).getJarVersion(sdkDir + UI_JAR, true);
            }
        }
        uiVersion = version;
        return version;
    }

    public int getVMVer() {
        File file = new File(sdkDir + "new/" + "vm/", VM_JAR);
        int version = -1;
        if (file.exists() || hasVmModule()) {
            // Unlike the other modules, "newvm" counts only while the unprefixed vmupdate flag is
            // set, and the staged and newver jars are read before the defvm record.
            boolean vmUpdate = PreferencesHelper.getBoolean(context, "lebian_module_base", "vmupdate", false);
            if (vmUpdate) {
                version = PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix + "newvm", -1);
            }
            if (version == -1) {
                version = BaseUtil.getInstance(context).getJarVersion(sdkDir + "new/" + "vm/" + VM_JAR, true);
            }
            if (version == -1) {
                // Looks under sdkDir + "newver/"; for a newVer manager that is
                // ".lebiansdk/newver/newver/lbvmrt.jar".
                version = BaseUtil.getInstance(context).getJarVersion(sdkDir + "newver/" + VM_JAR, true);
            }
            if (version == -1) {
                version = PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix + "defvm", -1);
            }
            if (version == -1) {
                version = BaseUtil.getInstance(context).getJarVersion(sdkDir + VM_JAR, true);
            }
        }
        vmVersion = version;
        return version;
    }

    public void init() {
        final long stamp = getBuildStamp();
        // The marker is an empty file named by the stamp, e.g. stamp 2147483658 gives
        // sdkDir/2147483658; if it is absent, this is a first run or the APK or debug jars
        // changed.
        File stampFlag = new File(sdkDir, String.valueOf(stamp));
        if (!stampFlag.exists()) {
            Logger.info("LBSMC", "reinstalled, runningOnVm=" + RuntimeState.isRunningOnVm());

            // 清理整个sdk目录
            BaseUtil.deleteRecursively(new File(sdkDir));

            // Only outside the VM is install history recorded: firstInstalled is set only while
            // lastVersionSdk is still at its default 0, then lastVersionSdk becomes the current
            // stamp and "reinstalled" is flagged.
            if (!RuntimeState.isRunningOnVm()) {
                long v = (Long) new BaseUtil.PreferenceStore(context, "lebian_base").get("lastVersionSdk", 0L);
                if (v == 0)

                    new BaseUtil.PreferenceStore(context, "lebian_base").put("firstInstalled", stamp);

                new BaseUtil.PreferenceStore(context, "lebian_base").put("lastVersionSdk", stamp);

                PreferencesHelper.putBoolean(context, "lebian_module_base",
                        "reinstalled", true);
            }

            extractJarsFromAssets();

            try {
                // The marker is created after extraction, so an interrupted run repeats the
                // reinstall path next time; the parent check covers the case where extraction
                // could not recreate sdkDir.
                File parent = stampFlag.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                stampFlag.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Recorded on every init; a VM-side init reads this value through getDefSdk from the
        // non-newver manager.
        saveDefSdk(BuildInfo.SDK_VERSION);

        // A matching stamp does not guarantee the jars are present, so any missing required jar
        // triggers another full extraction.
        if (!sdkExists()) {
            extractJarsFromAssets();
        }

        // On the VM, staged modules are imported from the non-newver layout only when that
        // layout's recorded defsdk (0 if never saved) equals this build's SDK_VERSION.
        if (RuntimeState.isRunningOnVm()) {
            SdkModuleManager apkManager = new SdkModuleManager(context, false);
            int defsdk = apkManager.getDefSdk();
            if (defsdk == BuildInfo.SDK_VERSION) {
                upgradeModules(apkManager, this);
            }
        }

        // Only the must jar is promoted here, before load() builds its class loader; the other
        // modules wait for activateAllModules.
        activateNewModule(MUST_JAR);
    }

    public void load(String process) {
        // Ensures the jars exist before the must jar is opened for class loading.
        if (!sdkExists()) {
            extractJarsFromAssets();
        }

        File file = new File(sdkDir, MUST_JAR);
        try {
            // A must jar that cannot be opened as a zip triggers re-extraction; the log line
            // records whether the file exists afterwards.
            new ZipFile(file).close();
        } catch (Exception e) {
            extractJarsFromAssets();

            Logger.info("LBSMC", "load: after " + file.exists() + " error" + e);
        }

        if (file.exists()) {
            // Optimized dex output goes to the jar's own directory, and native libraries are
            // searched in "liblbmust" next to it.
            String fileOptPath = file.getParent();
            String libSearchPath = fileOptPath + "/liblbmust";

            ClassLoader cl;
            // Processes whose names end in ":lebian.bugreport" or ":lbmain" get their loader from
            // ClassLoaderFactory; every other process uses a plain DexClassLoader whose parent is
            // the app's class loader.
            if (!process.endsWith(":lebian.bugreport") && !process.endsWith(":lbmain")) {
                cl = new DexClassLoader(file.getPath(), fileOptPath, libSearchPath,
                        context.getClassLoader());
            } else {
                cl = ClassLoaderFactory.create(file.getPath(), fileOptPath, libSearchPath,
                        context.getClassLoader(), false, false);
            }

            MUST_CL = cl;
            LebianSdk.MUST_CL = MUST_CL;
        }
    }

    /**
     * 判断sdk各模块的jar是否都已存在
     */
    public boolean sdkExists() {
        // The vm jar counts as required only while the global USE_REGENG setting is true, which is
        // also the default when it is unset.
        if (GlobalSettingsHelper.getGlobalBoolean(context, "USE_REGENG", true)) {
            return hasMainModule() && hasMustModule() && hasUiModule() && hasVmModule();
        } else {
            return hasMainModule() && hasMustModule() && hasUiModule();
        }
    }

    public void setMainFlag(String flag) {
        // Integer.valueOf throws NumberFormatException for null, empty or non-numeric text, so
        // e.g. "3" gives 3 while "abc" or null gives 0.
        try {
            mainFlag = Integer.valueOf(flag);
        } catch (NumberFormatException e) {
            mainFlag = 0;
        }
    }

    public void setMainVer(int i) {
        mainVersion = i;
    }

    public void setMustFlag(String flag) {
        try {
            mustFlag = Integer.valueOf(flag);
        } catch (NumberFormatException e) {
            mustFlag = 0;
        }
    }

    public void setMustVer(int i) {
        mustVersion = i;
    }

    public void setUIFlag(String flag) {
        try {
            uiFlag = Integer.valueOf(flag);
        } catch (NumberFormatException e) {
            uiFlag = 0;
        }
    }

    public void setUIVer(int i) {
        uiVersion = i;
    }

    public void setVMFlag(String flag) {
        try {
            vmFlag = Integer.valueOf(flag);
        } catch (NumberFormatException e) {
            vmFlag = 0;
        }
    }

    public void setVMVer(int i) {
        vmVersion = i;
    }

    public void startBase() {
        try {
            Logger.info("LBSMC", "start base");
            Intent intent;
            // The VM-side intent carries an action, package, explicit component, host marker, SDK
            // version and from=4; otherwise a plain explicit intent with from=1 is used.
            if (RuntimeState.isRunningOnVm()) {
                intent = new Intent("com.galtenor.assetsonly.action.BaseService");
                intent.setPackage(context.getPackageName());
                intent.setComponent(new ComponentName(context, BaseService.class.getName()));
                intent.putExtra("extra.lbsdk.hostintent", true);
                intent.putExtra("sdkVersion", BuildInfo.SDK_VERSION);
                intent.putExtra("from", 4);
            } else {
                intent = new Intent(context, BaseService.class);

                intent.putExtra("from", 1);
            }

            // IntentRouter is given the intent first; the service is started directly only when
            // the router does not handle it.
            if (!IntentRouter.getInstance(context).handle(intent)) {
                BaseUtil.startService(intent, context);
            }
        } catch (Exception e) {
            Logger.info("LBSMC", "startBase e=" + e);
        }
    }

    public void startBg(Bundle extras) {
        // Does nothing unless every required jar is present.
        if (sdkExists()) {
            Logger.info("LBSMC", "start dns");
            try {
                Intent intent = new Intent("com.galtenor.open.action.gameverchk");
                intent.setComponent(new ComponentName(context, BGSERVICE_CLASS_NAME));

                if (extras != null) {
                    // replaceExtras discards any extras already on the intent and puts the
                    // caller's bundle in their place; a null bundle leaves the intent without
                    // extras.
                    intent.replaceExtras(extras);
                }

                intent.setPackage(context.getPackageName());
                BaseUtil.startService(intent, context);
            } catch (Exception e) {
                Logger.info("LBSMC", "startBg e=" + e);
            }
        }
    }

    public void updateSdkInfo() {
        String parentFile;
        boolean needRefresh = false;
        // For a newver sdkDir the parent layout is used, e.g. "/d/.lebiansdk/newver/" becomes
        // "/d/.lebiansdk/"; otherwise both paths are the same.
        if (sdkDir.endsWith(NEWVER_SDK_DIR)) {
            parentFile = sdkDir.substring(0, sdkDir.indexOf(NEWVER_SDK_DIR));
        } else {
            parentFile = sdkDir;
        }

        vmVersion = -1;
        BaseUtil baseUtil = BaseUtil.getInstance(context);
        // vmVersion starts from the parent layout's jar and newestVmVer from sdkDir's jar, each -1
        // when the file is missing.
        if (new File(parentFile, VM_JAR).exists()) {
            vmVersion = baseUtil.getJarVersion(parentFile + VM_JAR);
        }
        int newestVmVer = -1;
        if (new File(sdkDir, VM_JAR).exists()) {
            newestVmVer = baseUtil.getJarVersion(sdkDir + VM_JAR);
        }
        // The old layout always refreshes. The newver layout refreshes only when the two vm
        // versions differ and no vm update is recorded, e.g. parent 5, newver 7, vmupdate false
        // gives vmVersion 7 and a refresh.
        if (!sdkDir.endsWith(NEWVER_SDK_DIR)
                || (sdkDir.endsWith(NEWVER_SDK_DIR)
                && vmVersion != newestVmVer
                && !PreferencesHelper.getBoolean(context, "lebian_module_base", "vmupdate", false))) {
            vmVersion = newestVmVer;
            needRefresh = true;
        }
        if (needRefresh) {
            // The must, main and ui versions are read from the parent layout's jars even for a
            // newver manager, then all four are stored as defaults.
            mustVersion = mainVersion = uiVersion = -1;
            if (new File(parentFile, MUST_JAR).exists()) {
                mustVersion = baseUtil.getJarVersion(parentFile + MUST_JAR);
            }
            if (new File(parentFile, MAIN_JAR).exists()) {
                mainVersion = baseUtil.getJarVersion(parentFile + MAIN_JAR);
            }
            if (new File(parentFile, UI_JAR).exists()) {
                uiVersion = baseUtil.getJarVersion(parentFile + UI_JAR);
            }

            saveVersions(true);
        }
    }

    /**
     * 由各jar的修改时间计算校验值
     */
    private long computeJarsChecksum(ModuleConfig config) {
        // Appends the lastModified values of the jars that exist, in a fixed order, hashes the
        // text and shifts the int hash into the non-negative long range. For example, hash -5
        // becomes -5 + 2147483647 + 1 = 2147483643, hash 10 becomes 2147483658, and a hash of 0
        // stays 0.
        String cacheDir = config.getJarDir();
        String[] jars = new String[] {MAIN_JAR, VM_JAR, MUST_JAR, UI_JAR};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < jars.length; i++) {
            String jarPath = cacheDir + "/" + jars[i];
            File jar = new File(jarPath);
            if (jar.isFile()) {
                sb.append(jar.lastModified());
            }
        }
        long sum = sb.toString().hashCode();

        return 0 != sum ? sum + Integer.MAX_VALUE + 1 : sum;
    }

    private InputStream openAssetStream(Context context, String jar) throws IOException {
        // With DebugModule enabled, a jar file in its jar dir replaces the bundled asset of the
        // same name; the caller must close the returned stream.
        ModuleConfig config = (ModuleConfig) LBSdkHelper.getApplication().getModule("DebugModule");
        if (config.isEnabled()) {
            File jarFile = new File(config.getJarDir(), jar);
            if (jarFile.isFile()) {
                return new FileInputStream(jarFile);
            }
        }

        return context.getAssets().open(jar);
    }

    /**
     * 由jar名称得到模块名
     */
    private String jarToModuleName(String jar) {
        // Any name other than the main, vm or ui jar maps to "must", which also names its staging
        // folder and preference keys.
        if (jar.equals(MAIN_JAR)) {
            return "main";
        }
        if (jar.equals(VM_JAR)){
            return "vm";
        }
        if (jar.equals(UI_JAR)) {
            return "ui";
        }

        return "must";
    }

    private void saveDefSdk(int sdkVersion) {
        PreferencesHelper.putInt(context, "lebian_module_base", keyPrefix + "defsdk", sdkVersion);
    }

    /**
     * 模块升级
     * */
    static void upgradeModules(SdkModuleManager oldManager, SdkModuleManager newManager) {
        // The vm module is not imported; each module is copied independently, and the results are
        // not checked.
        copyNewerModule(oldManager, newManager, "main");
        copyNewerModule(oldManager, newManager, "ui");
        copyNewerModule(oldManager, newManager, "must");
    }

    private void deleteOptimizedFiles(File files, String module) {
        // Optimized files are matched by the jar's base name, e.g. "lbui.jar" looks for
        // "lbui.odex" and "lbui.vdex".
        String odexFile = module.substring(0, module.lastIndexOf('.')) + ".odex";
        String vdexFile = module.substring(0, module.lastIndexOf('.')) + ".vdex";

        // The counter is local to each call, so the search stops after two matches within one
        // directory while subdirectories keep their own counts.
        int fileCount = 0;
        File[] subFiles = files.listFiles();
        if (subFiles != null) {
            for (File file : subFiles) {
                if (file.isDirectory()) {
                    deleteOptimizedFiles(file, module);
                } else {
                    if (file.getName().equals(odexFile) || file.getName().equals(vdexFile)) {
                        Logger.info("LBSMC", "remove " + file.getPath());
                        file.delete();
                        if (++fileCount == 2) {
                            break;
                        }
                    }
                }
            }
        }
    }

    private void activateNewModule(String jarName) {
        String moduleName = jarToModuleName(jarName);
        // Staged jars live in sdkDir + "new/<module>/<jar>"; when none is present, this method
        // changes nothing.
        File newModule = new File(sdkDir + "new/" + moduleName, jarName);
        if (newModule.exists()) {
            // ui jar复制到lebian目录
            if (jarName.equals(SdkModuleManager.UI_JAR)) {
                String uiDataPath = context.getApplicationInfo().dataDir + "/lebian/";
                BaseUtil.resetDir(new File(uiDataPath));
                BaseUtil.copyToDir(newModule.getAbsolutePath(), uiDataPath);
            }

            try {
                // The staged jar must open as a zip before the installed jar is touched; otherwise
                // the catch block below discards it.
                new ZipFile(newModule).close();
                File module = new File(sdkDir, jarName);
                if (module.exists()) {
                    // Along with the old jar, its stale optimized output is removed: a sibling
                    // ".dex" file if one exists, otherwise the matching odex/vdex files under
                    // "oat". The module's "lib<module>" native folder is removed as well.
                    module.delete();

                    File oldOdexTypeFile = new File(module.getPath().substring(0, module.getPath().lastIndexOf('.')) + ".dex");
                    if (oldOdexTypeFile.exists()) {
                        Logger.info("LBSMC", "remove " + oldOdexTypeFile.getPath());
                        oldOdexTypeFile.delete();
                    } else {
                        File parent = new File(module.getParentFile(), "oat");
                        if (parent.exists() && parent.isDirectory()) {
                            deleteOptimizedFiles(parent, jarName);
                        }
                    }
                    String soFolder = sdkDir + "lib" + moduleName;
                    // 删除soFolder
                    BaseUtil.deleteRecursively(new File(soFolder));
                }
                // The staged folder is removed only after the rename, so its jar is gone from
                // staging once promoted.
                newModule.renameTo(module);
                module.setReadOnly();

                BaseUtil.deleteRecursively(new File(sdkDir + "new/" + moduleName));
            } catch (Exception e) {
                // Deleting the bad download and its "new<module>" record makes the getXxxVer
                // resolvers fall back to the default or installed version.
                newModule.delete();

                PreferencesHelper.remove(context, "lebian_module_base",
                        keyPrefix + "new" + moduleName);

                e.printStackTrace();
            }
        }
    }

    private int getDefSdk() {
        // Returns 0 when no defsdk has been saved for this layout.
        return PreferencesHelper.getInt(context, "lebian_module_base", keyPrefix + "defsdk", 0);
    }

    private boolean hasMustModule() {
        return new File(sdkDir, MUST_JAR).exists();
    }

    private boolean hasMainModule() {
        return new File(sdkDir, MAIN_JAR).exists();
    }

    private boolean hasVmModule() {
        return new File(sdkDir, VM_JAR).exists();
    }

    private boolean hasUiModule() {
        return new File(sdkDir, UI_JAR).exists();
    }

    /**
     * Imports one module from oldManager into newManager's staging area when old's resolved
     * version is higher. Returns true only if the copy and rename succeed, and also true without
     * copying for an unknown module name. Resolving versions here updates both managers' cached
     * fields.
     */
    private static boolean copyNewerModule(SdkModuleManager oldManager, SdkModuleManager newManager, String module) {
        boolean success = false;

        int newVersion;
        boolean newerExists;
        String jar;
        int flag;
        if ("ui".equals(module)) {
            newVersion = oldManager.getUIVer();
            newerExists = newVersion > newManager.getUIVer();
            flag = PreferencesHelper.getInt(oldManager.context, "lebian_module_base",
                    oldManager.keyPrefix + "uiflag", 0);
            jar = UI_JAR;
        } else if ("main".equals(module)) {
            newVersion = oldManager.getMainVer();
            newerExists = newVersion > newManager.getMainVer();
            flag = PreferencesHelper.getInt(oldManager.context, "lebian_module_base",
                    oldManager.keyPrefix + "mainflag", 0);
            jar = MAIN_JAR;
        } else if ("must".equals(module)) {
            newVersion = oldManager.getMustVer();
            newerExists = newVersion > newManager.getMustVer();
            flag = PreferencesHelper.getInt(oldManager.context, "lebian_module_base",
                    oldManager.keyPrefix + "mustflag", 0);
            jar = MUST_JAR;
        } else {
            return true;
        }

        if (newerExists) {
            // The source is old's staged jar, falling back below to old's installed jar when
            // nothing is staged.
            File sourceFile = new File(oldManager.getDownloadDir() + module, jar);
            String target = newManager.getDownloadDir() + module + File.separator + jar;
            File targetFile = new File(target);
            String processingFile = target + ".tmp";

            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }

            if (!sourceFile.exists()) {
                // 下载目录中没有文件时，改用sdk目录中的文件
                sourceFile = new File(oldManager.sdkDir, jar);
            }

            // If no readable source exists, success stays false and nothing is written.
            if (sourceFile.exists() && sourceFile.canRead()) {
                File downloadDir = new File(newManager.getDownloadDir());
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }

                success = true;

                FileChannel iChannel = null;
                FileChannel oChannel = null;
                try {
                    iChannel = new FileInputStream(sourceFile.getPath()).getChannel();
                    oChannel = new FileOutputStream(processingFile).getChannel();
                    // The bytes go to a ".tmp" file first and replace the target only by rename,
                    // so a failed copy never leaves a partial jar under the real name.
                    oChannel.transferFrom(iChannel, 0, iChannel.size());
                } catch (Exception e) {
                    success = false;
                    e.printStackTrace();
                } finally {
                    if (iChannel != null) {
                        try {
                            iChannel.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (oChannel != null) {
                        try {
                            oChannel.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (success) {
                    success = new File(processingFile).renameTo(targetFile);
                }

                if (!success) {
                    targetFile.delete();
                } else {
                    // The imported version and flag are written under newManager's key prefix, so
                    // newManager's getXxxVer picks up the staged jar through its "new<module>"
                    // record.
                    PreferencesHelper.putInt(oldManager.context, "lebian_module_base",
                            newManager.keyPrefix + "new" + module, newVersion);
                    PreferencesHelper.putInt(oldManager.context, "lebian_module_base",
                            newManager.keyPrefix + module + "flag", flag);
                }
            }
        }

        return success;
    }
}
