/*
 * Stand-in for the U8 framework's U8User: holds the channel's user plug-in (config key U8_USER_PLUGIN)
 * and hands the game's account calls on to it.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.U8SDK;
import com.u8.sdk.U8UserAdapter;
import com.u8.sdk.UserExtraData;

public class U8User {
    private static U8User instance;
    private U8UserAdapter plugin;

    public static synchronized U8User getInstance() {
        if (instance == null) {
            instance = new U8User();
        }
        return instance;
    }

    public void init() {
        plugin = (U8UserAdapter) U8SDK.getInstance().createPlugin("U8_USER_PLUGIN", null);
    }

    public boolean isSupport(String method) {
        return plugin != null && plugin.isSupportMethod(method);
    }

    public void login() {
        if (plugin != null) {
            plugin.login();
        }
    }

    public void loginCustom(String customData) {
        if (plugin != null) {
            plugin.loginCustom(customData);
        }
    }

    public void switchLogin() {
        if (plugin != null) {
            plugin.switchLogin();
        }
    }

    public void logout() {
        if (plugin != null) {
            plugin.logout();
        }
    }

    public void showAccountCenter() {
        if (plugin != null) {
            plugin.showAccountCenter();
        }
    }

    public void exit() {
        if (plugin != null) {
            plugin.exit();
        }
    }

    public void submitExtraData(UserExtraData extraData) {
        if (plugin != null) {
            plugin.submitExtraData(extraData);
        }
    }

    public void extend(int extendId, String data) {
        if (plugin != null) {
            plugin.extend(extendId, data);
        }
    }
}
