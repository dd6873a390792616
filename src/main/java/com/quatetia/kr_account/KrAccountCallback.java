package com.quatetia.kr_account;

import android.text.TextUtils;

import com.quatetia.sdk.SdkUser;

import app.sdk.AccountCallback;
import app.sdk.ApiRequestFactory;
import app.sdk.ConfigStore;
import app.sdk.ResultCallback2;
import app.sdk.SdkDataManager;

class KrAccountCallback implements AccountCallback {
    final KrAccountDispatcher owner;

    KrAccountCallback(KrAccountDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        owner.successCallback.run();
    }

    @Override
    public void onCancel() {
        owner.cancelCallback.run();
    }

    @Override
    public String getAccountId() {
       SdkUser sdkUser= SdkDataManager.getInstance().loadLastUser();
        return sdkUser == null ? null : sdkUser.getAccountId();
    }

    @Override
    public boolean hasEmail() {
        SdkUser sdkUser= SdkDataManager.getInstance().getUser();
        return sdkUser != null && !TextUtils.isEmpty(sdkUser.getEmail());
    }

    @Override
    public void requestLogin() {
        owner.startRequest(ApiRequestFactory.deleteAccount());
    }

    @Override
    public void requestAccountInfo() {
        owner.startRequest(ApiRequestFactory.vipProfile());
    }

    @Override
    public void setUrlCallback(ResultCallback2 callback) {
        owner.urlCallback = callback;
    }

    @Override
    public boolean isAccountCenterEnabled() {
        // Enable or disable account center feature.
        boolean settingEnabled = "1".equals(ConfigStore.getString("krAccountCenterEnable"));
        return settingEnabled;
    }

    @Override
    public boolean isAccountDeleteDisabled() {
        return "0".equals(ConfigStore.getString("isOpenAccountDelete"));
    }

}
