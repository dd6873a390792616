package app.sdk;

import android.content.Context;

public interface ActivityLifecycleListener {

    void onActivityDestroyed(Context context);

    void onActivityResumed(Context context);

    void onActivityCreated(Context context);

    void onActivityStopped(Context context);
}
