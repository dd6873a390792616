/*
 * Stand-in for the U8 framework's IApplicationListener: the application proxy a channel plug-in provides.
 */
package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {
    void onProxyCreate();

    void onProxyAttachBaseContext(Context context);

    void onProxyConfigurationChanged(Configuration configuration);

    void onProxyTerminate();
}
