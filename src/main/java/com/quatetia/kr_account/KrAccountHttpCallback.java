/*
 * Turns account HTTP responses into listener events. Start and finish go to the dispatcher's
 * current request listener, a page URL is passed on when present, and every other outcome becomes
 * a toast.
 */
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
    public void onStart(HttpRequest request) {
        if (owner.urlCallback != null) {
            owner.urlCallback.onStart();
        }
    }

    @Override
    public void onResponse(HttpRequest request, JSONObject rsp) {
        // Finish is signalled before the body is inspected, so it fires for success and failure
        // alike.
        if (owner.urlCallback != null) {
            owner.urlCallback.onFinish();
        }
        if (rsp.optInt("resultCode") == 200) {
            final JSONObject data = rsp.optJSONObject("data");
            if (data != null) {
                String url = data.optString("url");
                // Only a 200 result code with a data object, a non-empty url and a listener
                // present returns early with onPageUrl. With no listener, even a valid url falls
                // through to the message toast.
                if (owner.urlCallback != null && !TextUtils.isEmpty(url)) {
                    owner.urlCallback.onPageUrl(url);
                    return;
                }
            }
        }
        owner.showToast(rsp.optString("message"));
    }

    @Override
    public void onError(HttpRequest request, Exception e) {
        if (owner.urlCallback != null) {
            owner.urlCallback.onFinish();
        }
        // Errors show the exception's localized message as the toast.
        owner.showToast(e.getLocalizedMessage());
    }
}
