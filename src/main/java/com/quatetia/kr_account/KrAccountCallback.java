/*
 * Adapter the account panel uses to query and act on the current user. Bind and switch hand
 * control back through the dispatcher's stored callbacks, delete and modify send requests through
 * the dispatcher, and the remaining flags come from the user store or from config.
 */
package com.quatetia.kr_account;

import android.text.TextUtils;

import com.quatetia.sdk.SdkUser;

import app.sdk.AccountCallback;
import app.sdk.AccountRequestListener;
import app.sdk.ApiRequestFactory;
import app.sdk.ConfigStore;
import app.sdk.SdkDataManager;

class KrAccountCallback implements AccountCallback {
    final KrAccountDispatcher owner;

    KrAccountCallback(KrAccountDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public void bindAccount() {
        owner.successCallback.run();
    }

    @Override
    public void switchAccount() {
        owner.cancelCallback.run();
    }

    @Override
    public String getAccountId() {
       // Uses loadLastUser, not getUser as isBound does, and returns null when no user comes back.
       SdkUser sdkUser= SdkDataManager.getInstance().loadLastUser();
        return sdkUser == null ? null : sdkUser.getAccountId();
    }

    @Override
    public boolean isBound() {
        SdkUser sdkUser= SdkDataManager.getInstance().getUser();
        // Bound means a user exists and has a non-empty email; a null user counts as not bound.
        return sdkUser != null && !TextUtils.isEmpty(sdkUser.getEmail());
    }

    @Override
    public void deleteAccount() {
        owner.startRequest(ApiRequestFactory.deleteAccount());
    }

    @Override
    public void modifyAccount() {
        owner.startRequest(ApiRequestFactory.vipProfile());
    }

    @Override
    public void setRequestListener(AccountRequestListener callback) {
        // Stored on the dispatcher so its HTTP callback can report start, finish and page URLs to
        // this listener.
        owner.urlCallback = callback;
    }

    @Override
    public boolean canModify() {
        // Enable or disable account center feature.
        boolean settingEnabled = "1".equals(ConfigStore.getString("krAccountCenterEnable"));
        return settingEnabled;
    }

    @Override
    public boolean isGuestAccount() {
        // True only when the config value is exactly "0"; any other value, including null, gives
        // false.
        return "0".equals(ConfigStore.getString("isOpenAccountDelete"));
    }

}
