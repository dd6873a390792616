/*
 * Calls into com.galtenor.assetsonly.main.bwbx.BwbxUtil by reflection, with no compile-time
 * reference to that class. Each method finds the class by name, looks up a static method or field
 * by exact name and parameter types, makes methods accessible and invokes with a null receiver.
 * Most methods load the class through BaseUtil.getAppClassLoader(context) without initializing it.
 * getDownloadStatus and the two callback methods use plain Class.forName, which uses this class's
 * loader and initializes the class. Failures never propagate: void methods print the stack trace,
 * and value methods return a fallback such as -1, 0, false, null or the caller's default.
 */
package com.galtenor.assetsonly.base;

import android.app.Application;
import android.content.Context;

import com.galtenor.assetsonly.IDownloadStatusCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BwbxUtilHelper {

    private static final String TAG = BwbxUtilHelper.class.getSimpleName();

    /**
     * The name is resolved at run time, so if that class is renamed or moved, every call here
     * silently takes its failure path.
     */
    private static final String CLASS_BWBXUTIL = "com.galtenor.assetsonly.main.bwbx.BwbxUtil";

    public static void init(Context context, Application app) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            // Passing false only postpones static initialization until the first static call. The
            // class must be visible to the loader that BaseUtil returns for this context.
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            // The signature must match exactly, as init(Context, Application). A mismatch raises
            // NoSuchMethodException, which is only printed.
            Method method = clazz.getDeclaredMethod("init", Context.class, Application.class);
            method.setAccessible(true);
            method.invoke(null, context, app);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The context only selects the class loader, because the target downloadAll takes just the
     * boolean.
     */
    public static void downloadAll(Context context, boolean isShow) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("downloadAll", boolean.class);
            method.setAccessible(true);
            method.invoke(null, isShow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * invoke unboxes the Boolean for the boolean parameter. A null argument makes invoke throw
     * IllegalArgumentException, which the catch below prints.
     */
    public static void downloadAllControl(Context context, Boolean isAllControl) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("downloadAllControl", Context.class, boolean.class);
            method.setAccessible(true);
            method.invoke(null, context, isAllControl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two downloadFullRes overloads target two different methods, one taking (Context) and one
     * taking (Context, boolean), each found by its own parameter list.
     */
    public static void downloadFullRes(Context context) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("downloadFullRes", Context.class);
            method.setAccessible(true);
            method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void downloadFullRes(Context context, boolean isShow) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("downloadFullRes", Context.class, boolean.class);
            method.setAccessible(true);
            method.invoke(null, context, isShow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a static boolean field by name. setAccessible is not called, so the field must already
     * be accessible from this class. A missing, inaccessible or non-boolean field returns
     * defaultValue.
     */
    public static boolean getBoolean(Context context, String name, boolean defaultValue) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Field field = clazz.getDeclaredField(name);
            return field.getBoolean(null);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The result is cast to Long and then unboxed. A null return therefore throws
     * NullPointerException and, like any other failure, yields -1.
     */
    public static long getCurrentDlSize(Context context) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("getCurrentDlSize");
            method.setAccessible(true);
            return (Long) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * There is no context, so BwbxUtil must be visible to the loader of this helper class.
     * Otherwise 0 is returned.
     */
    public static int getDownloadStatus() {
        try {
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL);
            Method method = clazz.getDeclaredMethod("getDownloadStatus");
            method.setAccessible(true);
            return (int) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Works like getBoolean but for int fields. Field.getInt also accepts byte, short and char
     * fields by widening, and anything else returns defaultValue.
     */
    public static int getInt(Context context, String name, int defaultValue) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Field field = clazz.getDeclaredField(name);
            return field.getInt(null);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Uses the same -1 failure value and null-unboxing behaviour as getCurrentDlSize.
     */
    public static long getLbresDlSize(Context context) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("getLbresDlSize");
            method.setAccessible(true);
            return (Long) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The target method is named getCurrCachePath, not getResCachePath, and result stays null on
     * any failure.
     */
    public static String getResCachePath(Context context) {
        String result = null;
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("getCurrCachePath");
            method.setAccessible(true);
            result = (String) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Any static field type works because toString is used. A null field value throws
     * NullPointerException, so defaultValue is returned.
     */
    public static String getString(Context context, String name, String defaultValue) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Field field = clazz.getDeclaredField(name);
            return field.get(null).toString();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * isFullRes is passed through unchanged. -1 marks failure, so callers must check for it before
     * treating the value as a size.
     */
    public static long getTotalSize(Context context, boolean isFullRes) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("getTotalSize", boolean.class);
            method.setAccessible(true);
            return (Long) method.invoke(null, isFullRes);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A failure returns false, which cannot be told apart from a real false result.
     */
    public static boolean isDownloadFinished(Context context) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("isDownloadFinished", Context.class);
            method.setAccessible(true);
            return (boolean) method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * res starts as false and stays false when the lookup or call fails.
     */
    public static boolean isSmallPkg(Context context) {
        boolean res = false;
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("isSmallPkg");
            method.setAccessible(true);
            res = (boolean) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static boolean isTwloadFinished(Context context) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("isTwloadFinished", Context.class);
            method.setAccessible(true);
            return (boolean) method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * speed is forwarded as it is, with no range check here.
     */
    public static void setDownloadSpeed(Context context, int speed) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("setDownloadSpeed", int.class);
            method.setAccessible(true);
            method.invoke(null, speed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setResExtracting(Context context, boolean isExtracting) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("setResExtracting", boolean.class);
            method.setAccessible(true);
            method.invoke(null, isExtracting);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setShowProgressImmediately(Context context, boolean isShow) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("setShowProgressImmediately", boolean.class);
            method.setAccessible(true);
            method.invoke(null, isShow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDownloadRemainingRes(Context context) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("showDownloadRemainingRes", Context.class);
            method.setAccessible(true);
            method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context only selects the loader, because the target showFirstDialog takes no arguments.
     */
    public static void showFirstDialog(Context context) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("showFirstDialog");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * res is preset to -1 and kept on any failure, including a null return from the target, which
     * fails when unboxed.
     */
    public static int singleFileDownload(Context context, String path) {
        int res = -1;
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("singleFileDownload", String.class);
            method.setAccessible(true);
            res = (int) method.invoke(null, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * a and b are passed through unchanged as the target's two int parameters.
     */
    public static void userAction(Context context, int a, int b) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("userAction", int.class, int.class);
            method.setAccessible(true);
            method.invoke(null, a, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void userClick(Context context, int a, int b) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("userClick", int.class, int.class);
            method.setAccessible(true);
            method.invoke(null, a, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void userDownload(Context context) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("userDownload");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void userRetry(Context context) {
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL, false, loader);
            Method method = clazz.getDeclaredMethod("userRetry");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The target takes Object, so the callback crosses the loader boundary untyped. Returns the
     * target's boolean, or false on any failure.
     */
    public static boolean addDownloadStatusCallback(IDownloadStatusCallback callback) {
        try {
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL);
            Method method = clazz.getDeclaredMethod("addDownloadStatusListener", Object.class);
            method.setAccessible(true);
            return (boolean) method.invoke(null, callback);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Mirrors addDownloadStatusCallback against removeDownloadStatusListener, with the same loader
     * and false on failure.
     */
    public static boolean removeDownloadStatusCallback(IDownloadStatusCallback callback) {
        try {
            Class<?> clazz = Class.forName(CLASS_BWBXUTIL);
            Method method = clazz.getDeclaredMethod("removeDownloadStatusListener", Object.class);
            method.setAccessible(true);
            return (boolean) method.invoke(null, callback);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
