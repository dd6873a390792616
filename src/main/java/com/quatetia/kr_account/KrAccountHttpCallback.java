package com.quatetia.kr_account;

import android.text.TextUtils;

import com.quatetia.sdk.network.HttpRequest;

import app.sdk.HttpCallback;

import org.json.JSONObject;

class KrAccountHttpCallback implements HttpCallback {
    final KrAccountDispatcher owner;

    KrAccountHttpCallback(KrAccountDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestFailed(HttpRequest request) {
        if (owner.urlCallback != null) {
            owner.urlCallback.onFinish();
        }
    }

    @Override
    public void onResponse(HttpRequest request, JSONObject rsp) {
        if (owner.urlCallback != null) {
            owner.urlCallback.onStart();
        }
        if (rsp.optInt("resultCode") == 200) {
            final JSONObject data = rsp.optJSONObject("data");
            if (data != null) {
                String url = data.optString("url");
                if (owner.urlCallback != null && !TextUtils.isEmpty(url)) {
                    owner.urlCallback.onFailure(url);
                    return;
                }
            }
        }
        owner.showToast(rsp.optString("message"));
    }

    @Override
    public void onException(HttpRequest request, Exception e) {
        if (owner.urlCallback != null) {
            owner.urlCallback.onStart();
        }
        owner.showToast(e.getLocalizedMessage());
    }
}
