package com.quatetia.gamelogin;

import app.sdk.ActivityTracker;
import app.sdk.FloatListener;
import app.sdk.GameLoginManager;
import app.sdk.MessageListener;
import app.sdk.ModuleRegistry;

public class GameLoginHandler {

    static {
        ModuleRegistry.getInstance().addFloatListener(new FloatListener() {
            @Override
            public void onLogin(MessageListener listener) {
                GameLoginManager.getInstance().login(ActivityTracker.getCurrentActivity(), listener);
            }

            @Override
            public void onLogout(MessageListener listener) {
                GameLoginManager.getInstance().logout(ActivityTracker.getCurrentActivity(), listener);
            }

        });
    }
}
