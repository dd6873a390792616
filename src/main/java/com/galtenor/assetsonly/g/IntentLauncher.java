package com.galtenor.assetsonly.g;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the SDK's services: every BaseUtil.startService goes through it.
 */
public class IntentLauncher {
    public IntentLauncher(LaunchCallback callback) {
    }

    public void launch(Context context, Intent intent) {
        context.startService(intent);
    }
}
