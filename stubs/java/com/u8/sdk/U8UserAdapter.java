/*
 * Stand-in for the U8 framework's U8UserAdapter: the user plug-in base class; a channel overrides what it supports.
 */
package com.u8.sdk;

public abstract class U8UserAdapter {
    public void login() {
    }

    public void loginCustom(String customData) {
    }

    public void switchLogin() {
    }

    public void logout() {
    }

    public void showAccountCenter() {
    }

    public void exit() {
    }

    public void submitExtraData(UserExtraData extraData) {
    }

    public void extend(int extendId, String data) {
    }

    public boolean isSupportMethod(String method) {
        return false;
    }
}
