/*
 * Callbacks a named module takes from its host activity: activity results, initialization that
 * reports back through a DataCallback, creation, and named events with a Bundle of parameters.
 */
package app.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ActivityHooks extends ModuleRegistry.NamedModule {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onInitialize(Activity activity, DataCallback success);

    void onCreate(Activity activity);

    void onLogEvent(String event, Bundle params);

    /** A login provider's sign-in (getModule(action).login) is its onInitialize. */
    @Override
    default void login(Activity activity, DataCallback callback) {
        onInitialize(activity, callback);
    }
}
