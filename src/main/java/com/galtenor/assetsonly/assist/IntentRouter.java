package com.galtenor.assetsonly.assist;

import android.content.Context;
import android.content.Intent;

/**
 * Routes the SDK's intents to another process of the app. This app declares the SDK's components in its main
 * process, so nothing is routed: handle returns false and the caller starts the intent itself.
 */
public class IntentRouter {
    private static IntentRouter instance;

    public static synchronized IntentRouter getInstance(Context context) {
        if (instance == null) {
            instance = new IntentRouter();
        }
        return instance;
    }

    public boolean handle(Intent intent) {
        return false;
    }
}
