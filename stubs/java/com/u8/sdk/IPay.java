/*
 * Stand-in for the U8 framework's IPay: the pay plug-in of a channel, created with the game's activity.
 */
package com.u8.sdk;

public interface IPay {
    void pay(PayParams payParams);

    boolean isPluginInited();

    boolean isSupportMethod(String method);

    void setupWithParams(String params);
}
