/*
 * User plugin that forwards login, custom login, logout, role data and extension calls to the
 * TianyouSDK singleton, which holds the login state.
 */
package com.u8.sdk;

import com.u8.sdk.utils.Arrays;

public class TianyouUser extends U8UserAdapter {

    /**
     * isSupportMethod answers only from this list, so a user method added above must also be named
     * here to be reported as supported.
     */
    private String[] supportedMethods = new String[] {
            "login",
            "loginCustom",
            "submitExtraData",
            "logout",
            "extend"
    };

    @Override
    public void login() {
        TianyouSDK.getInstance().login();
    }

    @Override
    public void loginCustom(String customData) {
        TianyouSDK.getInstance().loginCustom(customData);
    }

    @Override
    public void logout() {
        TianyouSDK.getInstance().logout();
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
        TianyouSDK.getInstance().submitExtraData(extraData);
    }

    @Override
    public void extend(int extendId, String data) {
        TianyouSDK.getInstance().extend(extendId, data);
    }

    @Override
    public boolean isSupportMethod(String method) {

        return Arrays.contain(supportedMethods, method);
    }
}
