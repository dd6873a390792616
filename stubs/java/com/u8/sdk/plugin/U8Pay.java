/*
 * Stand-in for the U8 framework's U8Pay: holds the channel's pay plug-in (config key U8_PAY_PLUGIN),
 * created with the game's activity.
 */
package com.u8.sdk.plugin;

import android.app.Activity;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;

public class U8Pay {
    private static U8Pay instance;
    private IPay plugin;

    public static synchronized U8Pay getInstance() {
        if (instance == null) {
            instance = new U8Pay();
        }
        return instance;
    }

    public void init(Activity activity) {
        plugin = (IPay) U8SDK.getInstance().createPlugin("U8_PAY_PLUGIN", activity);
    }

    public void pay(PayParams params) {
        if (plugin != null) {
            plugin.pay(params);
        }
    }

    public void setupWithParams(String params) {
        if (plugin != null) {
            plugin.setupWithParams(params);
        }
    }
}
