/*
 * Loading this class registers a state listener that does nothing and a new KrAccountDispatcher
 * with the module registry, once per class load.
 */
package com.quatetia.kr_account;

import app.sdk.ModuleRegistry;
import app.sdk.SdkStateListener;

public class KrAccountHandler {


    static {

        ModuleRegistry.getInstance().addStateListener(new SdkStateListener() {
            @Override
            public void onLoggedIn() {
            }

            @Override
            public void onConfigReady() {
            }
        });

        ModuleRegistry.getInstance().registerDispatcher(new KrAccountDispatcher());

    }





}
