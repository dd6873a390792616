package com.quatetia.kr_account;

import app.sdk.ModuleRegistry;
import app.sdk.PageStateListener;

public class KrAccountHandler {


    static {

        ModuleRegistry.getInstance().addPageStateListener(new PageStateListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onHidden() {
            }
        });

        ModuleRegistry.getInstance().registerDispatcher(new KrAccountDispatcher());

    }





}
