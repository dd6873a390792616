/*
 * Stand-in for the U8 framework's U8Push: hands the game's push calls on to the push plug-in when the
 * channel configures one (config key U8_PUSH_PLUGIN).
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IPush;
import com.u8.sdk.U8SDK;

public class U8Push {
    private static U8Push instance;
    private IPush plugin;

    public static synchronized U8Push getInstance() {
        if (instance == null) {
            instance = new U8Push();
        }
        return instance;
    }

    public void init() {
        plugin = (IPush) U8SDK.getInstance().createPlugin("U8_PUSH_PLUGIN", null);
    }

    public void startPush() {
        if (plugin != null) {
            plugin.startPush();
        }
    }

    public void stopPush() {
        if (plugin != null) {
            plugin.stopPush();
        }
    }

    public void addAlias(String alias) {
        if (plugin != null) {
            plugin.addAlias(alias);
        }
    }

    public void removeAlias(String alias) {
        if (plugin != null) {
            plugin.removeAlias(alias);
        }
    }

    public void addTags(String tags) {
        if (plugin != null) {
            plugin.addTags(tags);
        }
    }

    public void removeTags(String tags) {
        if (plugin != null) {
            plugin.removeTags(tags);
        }
    }
}
