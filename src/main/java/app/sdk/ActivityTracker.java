/*
 * Keeps a static handle on the application and on the last resumed activity, and forwards create,
 * resume, stop and destroy lifecycle events to the listeners that ModuleRegistry returns. register
 * installs one lifecycle callback on the application. From then on, onActivityResumed sets
 * currentActivity and onActivityDestroyed clears it when the destroyed activity is the one held.
 * getApplication returns the stored application; when none is stored, it looks one up by
 * reflection through two framework classes and caches the result. Listeners receive the activity's
 * application context, not the activity itself.
 */
package app.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class ActivityTracker {

    /**
     * Set on each resume of an activity whose local class name contains neither "Util" nor
     * "Feedback". It is cleared only when that same activity is destroyed, not on pause or stop,
     * so it can point to an activity that is in the background.
     */
    private static Activity currentActivity;
    private static Application mApplication;

    public static void register(Application app) {
        try {
            // Assigned before the null check, so register(null) resets a previously stored
            // application to null and getApplication then falls back to reflection.
            mApplication = app;
            if (app == null) {
                return;
            }

            // Each call of register adds a further callback to the application, so after two
            // registrations every event reaches each listener twice.
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                    // The listener list is fetched on every event, so modules added after register
                    // still receive later events; a null list is simply skipped.
                    List<ActivityLifecycleListener> modules = ModuleRegistry.getInstance().getLifecycleListeners();
                    if (modules != null) {
                        for (ActivityLifecycleListener module : modules) {

                            module.onActivityCreated(activity.getApplicationContext());
                        }
                    }

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // helper and feedback screens are not tracked as the current activity
                    if (activity.getLocalClassName().contains("Util") || activity.getLocalClassName().contains("Feedback")) {

                    } else {
                        // The field is updated before listeners are notified, so a listener that
                        // calls getCurrentActivity sees the activity that just resumed.
                        currentActivity = activity;

                        List<ActivityLifecycleListener> modules = ModuleRegistry.getInstance().getLifecycleListeners();
                        if (modules != null) {
                            for (ActivityLifecycleListener module : modules) {

                                module.onActivityResumed(activity.getApplicationContext());
                            }
                        }

                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                    List<ActivityLifecycleListener> modules = ModuleRegistry.getInstance().getLifecycleListeners();
                    if (modules != null) {
                        for (ActivityLifecycleListener module : modules) {

                            module.onActivityStopped(activity.getApplicationContext());
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Comparing by identity stops the destruction of an older activity from
                    // clearing a newer one: A resumed, B resumed, then A destroyed leaves B held.
                    if (currentActivity != null) {
                        if (currentActivity == activity) {
                            currentActivity = null;
                        }
                    }


                    List<ActivityLifecycleListener> modules = ModuleRegistry.getInstance().getLifecycleListeners();
                    if (modules != null) {
                        for (ActivityLifecycleListener module : modules) {

                            module.onActivityDestroyed(activity.getApplicationContext());
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception during registration is printed and swallowed, so register never throws
            // to its caller; mApplication may already have been set by then.
            e.printStackTrace();
        }

    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Lookup order is the stored field, then ActivityThread.currentApplication, then
     * AppGlobals.getInitialApplication, both tried by reflection. A non-null result is cached in
     * mApplication, and null is returned if all three yield nothing.
     */
    public static Application getApplication() {
        if (mApplication == null) {
            try {
                Application application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
                // Cached even when null; the AppGlobals attempt below still runs in that case.
                mApplication = application;
                if (application != null) {
                    return application;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            return mApplication;
        }

        try {
            Application application = (Application) Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null, (Object[]) null);
            mApplication = application;
            if (application != null) {
                return application;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return mApplication;
    }

    /**
     * Requires getApplication to find an application, otherwise this call throws
     * NullPointerException.
     */
    public static Context getContext() {
        return getApplication().getApplicationContext();
    }
}
