/*
 * Application listener whose only work is starting the TianyouSDK singleton when the proxy is
 * created, so its account and payment listeners get registered there. The other lifecycle hooks do
 * nothing.
 */
package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

public class TianyouProxyApplication implements IApplicationListener {

    @Override
    public void onProxyCreate() {
        TianyouSDK.getInstance().initSDK();
    }

    @Override
    public void onProxyAttachBaseContext(Context context) {
        // do nothing
    }

    @Override
    public void onProxyConfigurationChanged(Configuration configuration) {
        // do nothing
    }

    @Override
    public void onProxyTerminate() {
        // do nothing
    }
}
