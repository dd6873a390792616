package com.quatetia.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.UtilActivity;

import app.sdk.ActivityTracker;
import app.sdk.ApiRequestFactory;
import app.sdk.ConfigStore;
import app.sdk.DataCallback;
import app.sdk.DebugLog;
import app.sdk.DialogHandler;
import app.sdk.HttpCallback;
import app.sdk.LoginCallback;
import app.sdk.LoginController;
import app.sdk.LoginDialog;
import app.sdk.LoginType;
import app.sdk.ModuleRegistry;
import app.sdk.ResourceUtil;
import app.sdk.SdkDataManager;
import app.sdk.ThreadUtil;

import java.util.Map;

final class LoginDialogHandlerClosure2 implements DialogHandler {
    LoginCallback errorCallback;
    boolean loginInProgress = false;
    private final HttpCallback requestListener = new LoginDialogHandlerClosure2x1(this);

    LoginDialogHandlerClosure2() {
    }

    // Called from the separate callback classes.
    static void access$4000(LoginDialogHandlerClosure2 o, HttpRequest request) {
        o.startRequest(request);
    }

    // Called from the separate callback classes.
    static void access$4100(LoginDialogHandlerClosure2 o, String s) {
        o.showToast(s);
    }

    @Override
    public boolean isEmailBound() {
        SdkUser user = SdkDataManager.getInstance().getUser();
        if (user != null) {
            return !TextUtils.isEmpty(user.getEmail());
        }
        return false;
    }

    @Override
    public void show(boolean autoLogin, boolean needAutoRegister) {
        if (this.loginInProgress) {
            DebugLog.log("Login is in progress");
            return;
        }
        this.loginInProgress = true;
        boolean autoThirdLogin = (TextUtils.isEmpty(ConfigStore.get("googleWebClientId")) || ModuleRegistry.getInstance().getGoogleWebModule() == null) ? !(autoLogin || SdkDataManager.getInstance().loadLastUser() == null) : true;
        if ("1".equalsIgnoreCase(ConfigStore.get("ShowHuaweiLoginOnly"))) {
            ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.HwLogin.name()).login(ActivityTracker.getCurrentActivity(), new DataCallback() {
                @Override
                public void onError(String data) {
                    DebugLog.log(data);
                    LoginDialogHandlerClosure2.this.loginInProgress = false;
                    if (LoginDialogHandlerClosure2.this.errorCallback != null) {
                        LoginDialogHandlerClosure2.this.errorCallback.onError("Huawei login failed");
                    }
                }

                @Override
                public void onSuccess(Map<String, String> data) {
                    LoginDialogHandlerClosure2.this.startRequest(ApiRequestFactory.thirdPartyLogin(LoginDialogHandler.ThirdPartyType.huawei.name(), data.get("token"), null, null, data.get("idToken"), null, null));
                }

                @Override
                public void onFailure() {
                    LoginDialogHandlerClosure2.this.loginInProgress = false;
                    if (LoginDialogHandlerClosure2.this.errorCallback != null) {
                        LoginDialogHandlerClosure2.this.errorCallback.onCancel();
                    }
                }
            });
        } else if (ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.QooLogin.name()) != null) {
            ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.QooLogin.name()).login(ActivityTracker.getCurrentActivity(), new DataCallback() {
                @Override
                public void onError(String data) {
                    DebugLog.log(data);
                    LoginDialogHandlerClosure2.this.loginInProgress = false;
                    if (LoginDialogHandlerClosure2.this.errorCallback != null) {
                        LoginDialogHandlerClosure2.this.errorCallback.onError("Qoo login failed");
                    }
                }

                @Override
                public void onSuccess(Map<String, String> data) {
                    LoginDialogHandlerClosure2.this.startRequest(ApiRequestFactory.thirdPartyLogin(LoginDialogHandler.ThirdPartyType.qoo.name(), data.get("token"), null, data.get("id"), null, null, data.get("thirdExtra")));
                }

                @Override
                public void onFailure() {
                    LoginDialogHandlerClosure2.this.loginInProgress = false;
                    if (LoginDialogHandlerClosure2.this.errorCallback != null) {
                        LoginDialogHandlerClosure2.this.errorCallback.onCancel();
                    }
                }
            });
        } else {
            LoginDialog.show(ActivityTracker.getCurrentActivity(), new LoginDialogHandlerClosure2x5(this), autoThirdLogin, needAutoRegister);
        }
        SdkDataManager.getInstance().trackReport(SdkDataManager.getInstance().loadLastUser() != null ? "step_show_fast_login" : "step_show_normal_login");
    }

    private void startRequest(HttpRequest request) {
        if (request != null) {
            request.setListener(this.requestListener);
            request.start();
        }
    }

    private void showToast(final String message) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityTracker.getContext(), message, 0).show();
            }
        });
    }
}
