/*
 * Task dispatcher for the account panel. It shows the panel and keeps the success, cancel and
 * request-listener callbacks that the panel's KrAccountCallback reads. It also runs account HTTP
 * requests, whose responses all go to one shared KrAccountHttpCallback. dispatchResult and
 * dispatchError need to run before the panel triggers bind or switch, because those call the
 * stored callbacks directly.
 */
package com.quatetia.kr_account;

import android.text.TextUtils;
import android.widget.Toast;

import com.quatetia.sdk.network.HttpRequest;

import app.sdk.AccountPanelDialog;
import app.sdk.AccountRequestListener;
import app.sdk.ActivityTracker;
import app.sdk.ConfigStore;
import app.sdk.DebugLog;
import app.sdk.HttpCallback;
import app.sdk.TaskCallback;
import app.sdk.TaskDispatcher;
import app.sdk.ThreadUtil;
import app.sdk.WebDialog;

final class KrAccountDispatcher implements TaskDispatcher {
    TaskCallback successCallback;
    TaskCallback cancelCallback;
    AccountRequestListener urlCallback;

    private final HttpCallback httpCallback = new KrAccountHttpCallback(this);

    void showToast(final String msg) {
        // Posted to the main thread so callers on any thread can show the toast.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityTracker.getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    void startRequest(HttpRequest request) {
        // A null request is dropped with no effect, so no start or finish events reach the
        // listener.
        if (request == null) {
            return;
        }
        request.setListener(httpCallback);
        request.start();
    }

    @Override
    public void dispatchRunnable(Runnable runnable) {
        // Each call builds a new KrAccountCallback, but all of them read and write this
        // dispatcher's fields.
        AccountPanelDialog.showDialog(ActivityTracker.getCurrentActivity(), runnable, new KrAccountCallback(this));
    }

    @Override
    public void dispatchResult(TaskCallback callback) {
        successCallback = callback;
    }

    @Override
    public void dispatchError(TaskCallback callback) {
        cancelCallback = callback;
    }

    @Override
    public void dispatchCancel(TaskCallback callback) {
        // With no agreement URL in config the callback runs at once; otherwise the web dialog
        // receives the callback and the URL.
        String url = ConfigStore.getString("agreementHtml");
        if (TextUtils.isEmpty(url)) {
            DebugLog.log("agreementHtml is not found, move to login view");
            // 不存在就显示登录页面
            callback.run();
        } else {
            WebDialog.showWithOptions(ActivityTracker.getCurrentActivity(), url, callback, false);
        }
    }
}
