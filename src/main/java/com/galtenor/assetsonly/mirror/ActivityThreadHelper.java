/*
 * Reaches the hidden android.app.ActivityThread and its nested AppBindData through reflection
 * helpers. getInstance caches the current ActivityThread in a static field. It first calls
 * currentActivityThread directly and, if that returns null, posts the same call to the main
 * thread.
 */
package com.galtenor.assetsonly.mirror;

import android.os.Handler;
import android.os.Looper;

import com.galtenor.assetsonly.reflect.FieldName;
import com.galtenor.assetsonly.reflect.MethodInfo;
import com.galtenor.assetsonly.reflect.RefClass;
import com.galtenor.assetsonly.reflect.RefField;
import com.galtenor.assetsonly.reflect.RefMethod;

import java.util.List;

public class ActivityThreadHelper {

    public static Class activityThreadClass = RefClass.load(ActivityThreadHelper.class, "android.app.ActivityThread");
    @MethodInfo(name = "currentActivityThread", params = {})
    private static RefMethod<Object> currentActivityThread;

    @FieldName(value = "mBoundApplication")
    public static RefField<Object> boundApplication;

    /**
     * This cache is written by getInstance and by the posted runnable. Once it is non-null,
     * getInstance returns it without another lookup.
     */
    private static Object instance = null;

    /**
     * synchronized lets only one lookup run at a time, but the posted runnable writes instance on
     * the main thread without holding this lock.
     */
    public static synchronized Object getInstance() {
        if (instance == null) {
            instance = currentActivityThread.call(null);
            if (instance == null) {
                instance = fetchOnMainThread();
            }
        }
        return instance;
    }

    // Reads the ActivityThread on the main thread, waiting up to 300 ms when called from another thread.
    private static Object fetchOnMainThread() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        final Object lock = new Object();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    instance = currentActivityThread.call(null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            }
        });
        // On the main thread, waiting would block the looper that has to run the posted runnable.
        // So the wait is skipped, and null may be returned before the runnable runs.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            synchronized (lock) {
                try {
                    // The null check avoids waiting when the runnable already ran and notified.
                    // Otherwise the wait ends on notify, after 300 ms, or on interrupt, and
                    // returns whatever instance holds.
                    if (instance == null) lock.wait(300);
                } catch (InterruptedException e) {
                }
            }
        }
        return instance;
    }

    /**
     * Holds the reflected nested class ActivityThread$AppBindData and a handle to its "providers"
     * list field.
     */
    public static class AppBindData {

        public static Class appBindDataClass = RefClass.load(AppBindData.class,
                "android.app.ActivityThread$AppBindData");

        @FieldName(value = "providers")
        public static RefField<List> providers;
    }
}
