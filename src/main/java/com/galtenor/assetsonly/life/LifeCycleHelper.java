/*
 * Tracks the host app's activity lifecycle states through a content provider, so other code can
 * ask which activity is on top or in the foreground, and falls back to BaseUtil checks when
 * provider mode is off. The singleton constructor turns provider mode (the static mInit flag) on
 * only when the "DONT_USE_ACTIVITY_TASK" global setting is true and the host package declares the
 * provider class named by PROVIDER_NAME. registerLifeCycle then writes one row per lifecycle
 * callback through setActivityStatus, and the static queries read rows back from the "item",
 * "first" and "lbmain" paths. Because mInit is static and set only in the constructor, queries
 * that check it use the fallback until getInstance has run, and checkDisableLifeCycle or a failed
 * URI build can switch it off afterwards.
 */
package com.galtenor.assetsonly.life;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.galtenor.assetsonly.LBSdkHelper;
import com.galtenor.assetsonly.base.BaseUtil;
import com.galtenor.assetsonly.base.GlobalSettingsHelper;
import com.galtenor.assetsonly.exception.SdkException;
import com.galtenor.assetsonly.util.Logger;

import java.io.File;

public class LifeCycleHelper {

    private static final String TAG = "LifeCycle";
    /**
     * Status codes written to the status column; their order matters, because
     * getForegroundTopActivity counts every value up to PAUSE (4) as foreground.
     */
    public static final int CREATE = 1;
    public static final int START = 2;
    public static final int RESUME = 3;
    public static final int PAUSE = 4;
    public static final int STOP = 5;
    public static final int DESTROY = 6;
    private Context mContext;
    private static volatile LifeCycleHelper instance;
    public static final String PROVIDER_NAME = "com.galtenor.assetsonly.life.LifeCycleContentProvider";
    public static final String MODULE_ITEM = "item";
    public static final String MODULE_FIRST = "first";
    public static final String MODULE_LBMAIN = "lbmain";
    /**
     * Cached by getAuthority after the first successful lookup and reused for every later URI.
     */
    private static String sAuthority;
    private static Uri mContentUri;
    private static Uri mContentUriLBMain;
    /**
     * Guards against registering the lifecycle callbacks a second time.
     */
    private static boolean mHasRegistered = false;
    private ContentResolver mResolver;
    /**
     * Provider mode flag shared by all static queries; false until the constructor sets it.
     */
    private static boolean mInit;

    private LifeCycleHelper(Context context) {
        this.mContext = context;
        // Both conditions must hold, and the provider scan runs only when the setting is true; the
        // URIs below are built only in provider mode.
        mInit = GlobalSettingsHelper.getGlobalBoolean(context, "DONT_USE_ACTIVITY_TASK", false)&&hasLifeCycleProvider(LBSdkHelper.getHostPackageInfo(context));
        if(mInit){
            mResolver = context.getContentResolver();
            mContentUri =  generateContentUri(context, MODULE_ITEM);
            mContentUriLBMain =  generateContentUri(context, MODULE_LBMAIN);
        }
    }

    private static Uri generateContentUri(Context context, String path) {
        Uri result;
        try {
            result =  Uri.withAppendedPath(Uri.parse("content://" + getAuthority(context)), path);
        } catch (Exception ex) {
            Logger.debug(TAG,"no provider");
            mInit = false;
            return null;
        }
        return  result;
    }

    /**
     * Returns true only if the host's declared providers include PROVIDER_NAME; a null package
     * info or a null or empty provider array gives false.
     */
    private boolean hasLifeCycleProvider(PackageInfo hostPackageInfo) {
        if(hostPackageInfo!=null && hostPackageInfo.providers!=null && hostPackageInfo.providers.length!=0){
            for(ProviderInfo provider : hostPackageInfo.providers){
                if(PROVIDER_NAME.equals(provider.name)){
                    Logger.debug(TAG,"has LifeCycleProvider");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * In provider mode, true when any recorded activity has a status from CREATE to PAUSE;
     * otherwise asks BaseUtil.
     */
    public static boolean isTopActivity(Context context){
        if(mInit){
            return getForegroundTopActivity(context)!=null;
        }else{
            return BaseUtil.isAppInForeground(context);
        }
    }

    /**
     * In provider mode, true unless the "first" flag is 1 and no recorded activity is at PAUSE or
     * earlier; for example, flag 1 with every row at STOP gives false.
     */
    public static boolean isForeground(Context context){
        if(mInit){
            return !isFirstActivityCreate(context) || getForegroundTopActivity(context)!=null;
        }else{
            return BaseUtil.isAppForeground(context);
        }
    }

    /**
     * Does not check mInit; it reads the "first" path and keeps the first column of the last row,
     * so a null cursor or no rows leaves 0 and returns false.
     */
    public static boolean isFirstActivityCreate(Context context){
        Cursor cursor = context.getContentResolver().query(
                generateContentUri(context,MODULE_FIRST),
                null,null,null,null);
        int firstCreate = 0;
        if(cursor!=null){
            while(cursor.moveToNext()){
                firstCreate = cursor.getInt(0);
            }
            cursor.close();
        }
        return firstCreate==1;
    }
    /**
     * Provider mode returns the name from the last row whatever its status, so the result depends
     * on the row order the provider returns; null when there are no rows.
     */
    public static String getTopActivity(Context context){
        String top = null;
        if(mInit){
            Cursor cursor = context.getContentResolver().query(
                    generateContentUri(context,MODULE_ITEM),
                    null,null,null,null);
            if(cursor!=null){
                while(cursor.moveToNext()){
                    TaskItem item = new TaskItem();
                    item.hash = cursor.getInt(0);
                    item.pid = cursor.getInt(1);
                    item.name = cursor.getString(2);
                    item.status = cursor.getInt(3);
                    top = item.name;
                }
                cursor.close();
            }
        }else{
            top = BaseUtil.getTopActivityClassName(context);
        }
        return top;
    }
    /**
     * Keeps the name of the last row whose status is CREATE, START, RESUME or PAUSE, skipping STOP
     * and DESTROY; for example, rows A at RESUME then B at STOP give A. Does not check mInit.
     */
    public static String getForegroundTopActivity(Context context){
        String top = null;
        Cursor cursor = context.getContentResolver().query(
                generateContentUri(context,MODULE_ITEM),
                null,null,null,null);
        if(cursor!=null){
            while(cursor.moveToNext()){
                TaskItem item = new TaskItem();
                item.hash = cursor.getInt(0);
                item.pid = cursor.getInt(1);
                item.name = cursor.getString(2);
                item.status = cursor.getInt(3);
                if(item.status<=PAUSE){
                    top = item.name;
                }
                Logger.debug(TAG,"getForegroundTopActivity: "+top+" status:"+item.status);
            }
            cursor.close();
        }
        return top;
    }

    /**
     * Reads three counters from the last "lbmain" row (columns 0, 1, 2), each defaulting to -1
     * when there are no rows; any one in range counts as on top.
     */
    public static boolean isLBMainOnTop(Context context, boolean initPage){
        String s;
        if(mInit){
            Cursor cursor = context.getContentResolver().query(
                    mContentUriLBMain, null, null, null, null);
            int nc = -1, p = -1, a = -1;
            if(cursor!=null){
                while(cursor.moveToNext()){
                    nc =  cursor.getInt(0);
                    p = cursor.getInt(1);
                    a = cursor.getInt(2);
                }
                cursor.close();
            }
            Logger.debug(TAG,"isLBMainOnTop: nc:"+nc+" p:"+p+" a:"+a);
            // Each value counts when it is 1 to 3, or 1 to 4 when initPage is true; for example,
            // nc=4 gives false by default and true with initPage, and -1 never counts.
            return  (nc>0&&nc<(!initPage?4:5))||(p>0&&p<(!initPage?4:5))||(a>0&&a<(initPage?5:4));
        }else{
            // Fallback matches the top activity class name by substring against four activity
            // names; a null name gives false.
            s = BaseUtil.getTopActivityClassName(context);
            return null == s ? false : s.contains("com.galtenor.open.NextChapter")||s.contains("com.galtenor.open.NextChapterNew")||s.contains("com.galtenor.open.PromptActivity")||s.contains("com.galtenor.open.NewPromptActivity");
        }

    }

    public static boolean isLBMainOnTop(Context context){
        return isLBMainOnTop(context,false);
    }

    /**
     * Same "lbmain" read as isLBMainOnTop, but only column 0 is used, and only values 1 to 3
     * count.
     */
    public static boolean isNextChapterOnTop(Context context){
        String s;
        if(mInit){
            Cursor cursor = context.getContentResolver().query(
                    mContentUriLBMain, null, null, null, null);
            int nc = -1;
            if(cursor!=null){
                while(cursor.moveToNext()){
                    nc =  cursor.getInt(0);
                }
                cursor.close();
            }
            Logger.debug(TAG,"isNextChapterOnTop: nc:"+nc);
            return  nc>0&&nc<4;
        }else{
            s = BaseUtil.getTopActivityClassName(context);
            return null == s ? false : s.contains("com.galtenor.open.NextChapter")||s.contains("com.galtenor.open.NextChapterNew");
        }
    }

    /**
     * Uses only column 1 of the last "lbmain" row, with the same 1-to-3 range.
     */
    public static boolean isPromptOnTop(Context context){
        String s;
        if(mInit){
            Cursor cursor = context.getContentResolver().query(
                    mContentUriLBMain, null, null, null, null);
            int p = -1;
            if(cursor!=null){
                while(cursor.moveToNext()){
                    p = cursor.getInt(1);
                }
                cursor.close();
            }
            Logger.debug(TAG,"isPromptOnTop: p:"+p);
            return  p>0&&p<4;
        }else{
            s = BaseUtil.getTopActivityClassName(context);
            return null == s ? false : s.contains("com.galtenor.open.PromptActivity")||s.contains("com.galtenor.open.NewPromptActivity");
        }
    }

    /**
     * Uses only column 2 of the last "lbmain" row, with the same 1-to-3 range.
     */
    public static boolean isAssistOnTop(Context context){
        String s;
        if(mInit){
            Cursor cursor = context.getContentResolver().query(
                    mContentUriLBMain, null, null, null, null);
            int a = -1;
            if(cursor!=null){
                while(cursor.moveToNext()){
                    a = cursor.getInt(2);
                }
                cursor.close();
            }
            Logger.debug(TAG,"isAssistOnTop: a:"+a);
            return  a>0&&a<4;
        }else{
            s = BaseUtil.getTopActivityClassName(context);
            return null == s ? false : s.contains("com.galtenor.open.AssistActivity");
        }
    }

    /**
     * Synchronized so that concurrent first calls resolve the authority once. It looks up
     * LifeCycleContentProvider under the context's own package name and throws SdkException when
     * the provider is not declared there.
     */
    private static synchronized String getAuthority(Context context) {
        if (sAuthority != null) {
            return sAuthority;
        }
        try {
            ComponentName cn = new ComponentName(context.getPackageName(), LifeCycleContentProvider.class.getName());
            ProviderInfo pi = context.getPackageManager().getProviderInfo(cn, PackageManager.MATCH_DEFAULT_ONLY);
            sAuthority = pi.authority;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new SdkException("LifeCycleProvider should be defined in your AndroidManifest.xml");
        }
        return sAuthority;
    }

    /**
     * Double-checked locking on a volatile field; the context passed after the first call is
     * ignored.
     */
    public static LifeCycleHelper getInstance(Context context){
        if(instance == null){
            synchronized (LifeCycleHelper.class){
                if(instance == null){
                    instance = new LifeCycleHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * No-op unless provider mode is on; asks the provider to delete from the "item" path with an
     * empty selection and the id as the only argument, so the provider decides which rows go.
     */
    public static void clearActivityStack(Context context, int id){
        if(mInit) context.getContentResolver().delete(generateContentUri(
           context, MODULE_ITEM)
                ,"",new String[]{String.valueOf(id)});

    }

    /**
     * Provider mode is switched off if a "disable_life_cycle" file exists in the parent of the
     * cache directory; since the check runs only while the mode is on, it can never switch it back
     * on.
     */
    public void checkDisableLifeCycle(){
        if(mInit){
            File file = new File(mContext.getCacheDir().getParent(),"disable_life_cycle");
            mInit = !file.exists();
        }
    }

    /**
     * Does nothing when provider mode is off, and registers callbacks only once per process; a
     * second call only logs.
     */
    public void registerLifeCycle(Application application) {
        if(!mInit) return;
        if (mHasRegistered) {
            Logger.debug(TAG, "has Registered");
        } else {
            // Every recorded callback identifies the activity by class name, this process id and
            // the activity's hashCode, and stores the matching status code;
            // onActivitySaveInstanceState records nothing.
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    String clsName = activity.getComponentName().getClassName();
                    int pid = Process.myPid();
                    int hash = activity.hashCode();
                    TaskItem item = new TaskItem(hash, pid, clsName, CREATE);
                    setActivityStatus(item);
                    Logger.debug(TAG, "onActivityCreated: " + item);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    String clsName = activity.getComponentName().getClassName();
                    int pid = Process.myPid();
                    int hash = activity.hashCode();
                    TaskItem item = new TaskItem(hash, pid, clsName, START);
                    setActivityStatus(item);
                    Logger.debug(TAG, "onActivityStarted: " + item);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    String clsName = activity.getComponentName().getClassName();
                    int pid = Process.myPid();
                    int hash = activity.hashCode();
                    TaskItem item = new TaskItem(hash, pid, clsName, RESUME);
                    setActivityStatus(item);
                    Logger.debug(TAG, "onActivityResumed: " + item);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    String clsName = activity.getComponentName().getClassName();
                    int pid = Process.myPid();
                    int hash = activity.hashCode();
                    TaskItem item = new TaskItem(hash, pid, clsName, PAUSE);
                    setActivityStatus(item);
                    Logger.debug(TAG, "onActivityPaused: " + item);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    String clsName = activity.getComponentName().getClassName();
                    int pid = Process.myPid();
                    int hash = activity.hashCode();
                    TaskItem item = new TaskItem(hash, pid, clsName, STOP);
                    setActivityStatus(item);
                    Logger.debug(TAG, "onActivityStopped: " + item);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    String clsName = activity.getComponentName().getClassName();
                    int pid = Process.myPid();
                    int hash = activity.hashCode();
                    TaskItem item = new TaskItem(hash, pid, clsName, DESTROY);
                    setActivityStatus(item);
                    Logger.debug(TAG, "onActivityDestroyed: " + item);
                }
            });
            mHasRegistered = true;
        }
    }

    /**
     * Maps TaskItem fields to the provider columns hashcode, pid, name and status and inserts them
     * at the "item" URI; skipped when provider mode is off.
     */
    public void setActivityStatus(TaskItem item){
        if(mInit){
            ContentValues values = new ContentValues();
            values.put("hashcode", item.hash);
            values.put("pid", item.pid);
            values.put("name", item.name);
            values.put("status", item.status);
            mResolver.insert(this.mContentUri, values);
        }
    }
}
