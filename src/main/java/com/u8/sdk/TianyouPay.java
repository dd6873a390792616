/*
 * Pay plugin that hands each purchase to the TianyouSDK singleton. It reports itself as always
 * initialized and as supporting any method name.
 */
package com.u8.sdk;

import android.app.Activity;

public class TianyouPay implements IPay {

    public TianyouPay(Activity context) {
        // do nothing
    }

    @Override
    public void pay(PayParams payParams) {
        TianyouSDK.getInstance().pay(payParams);
    }

    @Override
    public boolean isPluginInited() {
        return true;
    }

    @Override
    public boolean isSupportMethod(String s) {
        return true;
    }

    @Override
    public void setupWithParams(String s) {
        // do nothing
    }
}
