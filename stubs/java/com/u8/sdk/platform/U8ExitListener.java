/*
 * Stand-in for the U8 framework's U8ExitListener: called when the channel has no exit of its own.
 */
package com.u8.sdk.platform;

public interface U8ExitListener {
    void onGameExit();
}
