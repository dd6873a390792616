/*
 * Fetches and logs the device's FCM registration token once the SDK reports that its configuration
 * is ready. The static block registers the state listener when this class is initialized, so the
 * token is requested only if the class is loaded before configuration completes. The login
 * callback does nothing.
 */
package com.quatetia.fbmsg;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.sdk.DebugLog;
import app.sdk.ModuleRegistry;
import app.sdk.SdkStateListener;

public class FbMsgHandler {


    static {
        ModuleRegistry.getInstance().addStateListener(new SdkStateListener() {
            @Override
            public void onConfigReady() {
                initMessaging();
            }

            @Override
            public void onLoggedIn() {
            }

        });

    }

    private static void initMessaging() {
        DebugLog.log("初始化FCM");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the exception is logged and the result is not read, because
                        // getResult throws for an unsuccessful task.
                        if (!task.isSuccessful()) {
                            DebugLog.log("Firebase messaging: Fetching FCM registration token failed, " + task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        DebugLog.log("FCM Token " + token);
                    }
                });
    }
}
