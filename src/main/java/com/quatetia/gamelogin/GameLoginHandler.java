/*
 * Registers a float listener whose two callbacks start Google sign-in against the currently
 * tracked activity: setMessageListener calls authenticate and addMessageListener calls signIn, and
 * each passes along the supplied listener.
 */
package com.quatetia.gamelogin;

import app.sdk.ActivityTracker;
import app.sdk.FloatListener;
import app.sdk.GoogleSignInHelper;
import app.sdk.MessageListener;
import app.sdk.ModuleRegistry;

public class GameLoginHandler {

    static {
        ModuleRegistry.getInstance().addFloatListener(new FloatListener() {
            @Override
            public void setMessageListener(MessageListener listener) {
                GoogleSignInHelper.getInstance().authenticate(ActivityTracker.getCurrentActivity(), listener);
            }

            @Override
            public void addMessageListener(MessageListener listener) {
                GoogleSignInHelper.getInstance().signIn(ActivityTracker.getCurrentActivity(), listener);
            }

        });
    }
}
