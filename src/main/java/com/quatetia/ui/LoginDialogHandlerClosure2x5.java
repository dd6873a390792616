package com.quatetia.ui;

import android.content.Context;
import android.text.TextUtils;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.util.UtilActivity;

import app.sdk.ActivityTracker;
import app.sdk.ApiRequestFactory;
import app.sdk.ConfigStore;
import app.sdk.DebugLog;
import app.sdk.LoginCallback;
import app.sdk.LoginController;
import app.sdk.LoginType;
import app.sdk.ModuleRegistry;
import app.sdk.ResourceUtil;
import app.sdk.SdkDataManager;

/** The login session's controller that the login dialogs drive (the LoginController of LoginDialogHandlerClosure2.show). */
class LoginDialogHandlerClosure2x5 implements LoginController {
    final LoginDialogHandlerClosure2 handler;
    final LoginController selfRef = this;

    LoginDialogHandlerClosure2x5(LoginDialogHandlerClosure2 handler) {
        this.handler = handler;
    }

    @Override
    public void onClose() {
        if (handler.errorCallback != null) {
            handler.errorCallback.onCancel();
        }
        if (ModuleRegistry.getInstance().getGoogleWebModule() != null) {
            ModuleRegistry.getInstance().getGoogleWebModule().setMessageListener(new LoginDialogHandlerClosure2x5x6(this));
        }
    }

    @Override
    public void onDismiss() {
        handler.loginInProgress = false;
    }

    @Override
    public void guestLogin() {
        LoginDialogHandler.M_Login_type = LoginType.Guest;
        SdkDataManager.getInstance().trackReport("step_press_fast_login_btn");
        LoginDialogHandlerClosure2.access$4000(handler, ApiRequestFactory.guestLogin());
    }

    @Override
    public void normalLogin(String email, String password) {
        LoginDialogHandler.M_Login_type = LoginType.PC;
        SdkDataManager.getInstance().trackReport("step_press_normal_login_btn");
        LoginDialogHandlerClosure2.access$4000(handler, ApiRequestFactory.signIn(email, password));
    }

    @Override
    public void facebookLogin() {
        LoginDialogHandler.M_Login_type = LoginType.Fb;
        SdkDataManager.getInstance().trackReport("step_press_fb_login_btn");
        ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.FBLogin.name()).login(ActivityTracker.getCurrentActivity(), new LoginDialogHandlerClosure2x5x1(this));
    }

    @Override
    public void googleLogin() {
        LoginDialogHandler.M_Login_type = LoginType.Google;
        SdkDataManager.getInstance().trackReport("step_press_google_login_btn");
        ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.GoogleLogin.name()).login(ActivityTracker.getCurrentActivity(), new LoginDialogHandlerClosure2x5x2(this));
    }

    @Override
    public void naverLogin() {
        LoginDialogHandler.M_Login_type = LoginType.Naver;
        SdkDataManager.getInstance().trackReport("step_press_naver_login_btn");
        ModuleRegistry.getInstance().getNaverModule().login(ActivityTracker.getCurrentActivity(), new LoginDialogHandlerClosure2x5x4(this));
    }

    @Override
    public void registerLogin(boolean needUpgrade, String email, String password) {
        LoginDialogHandler.M_Login_type = LoginType.PC;
        SdkDataManager.getInstance().trackReport("step_press_register_login_btn");
        if (needUpgrade) {
            SdkUser user = SdkDataManager.getInstance().getUser();
            if (user != null) {
                LoginDialogHandlerClosure2.access$4000(handler, ApiRequestFactory.upgradeAccount(user.getAccountId(), user.getToken(), email, password));
                return;
            }
            return;
        }
        LoginDialogHandlerClosure2.access$4000(handler, ApiRequestFactory.signUp(email, password));
    }

    @Override
    public void autoLogin() {
        LoginDialogHandler.M_Login_type = LoginType.Token;
        SdkUser lastUser = SdkDataManager.getInstance().loadLastUser();
        if (lastUser == null || "google_play".equals(lastUser.getThirdType())) {
            if (isGoogleWebReady()) {
                if (handler.errorCallback != null) {
                    handler.errorCallback.onCancel();
                }
                ModuleRegistry.getInstance().getGoogleWebModule().addMessageListener(new LoginDialogHandlerClosure2x5x3(this));
            } else if (handler.errorCallback != null) {
                handler.errorCallback.onError("Auto login failed");
            }
        } else {
            LoginDialogHandlerClosure2.access$4000(handler, ApiRequestFactory.tokenLogin(lastUser.getAccountId(), lastUser.getToken()));
        }
    }

    @Override
    public boolean isFacebookBound() {
        return !TextUtils.isEmpty(ConfigStore.get("FBid")) && ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.FBLogin.name()) != null;
    }

    @Override
    public boolean isGoogleBound() {
        return !TextUtils.isEmpty(ConfigStore.get("googleId")) && ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.GoogleLogin.name()) != null;
    }

    @Override
    public boolean isNaverBound() {
        return !TextUtils.isEmpty(ConfigStore.get("naverId")) && ModuleRegistry.getInstance().getNaverModule() != null;
    }

    @Override
    public boolean isGoogleWebReady() {
        return !TextUtils.isEmpty(ConfigStore.get("googleWebClientId")) && ModuleRegistry.getInstance().getGoogleWebModule() != null;
    }

    @Override
    public boolean isHuaweiBound() {
        return "1".equalsIgnoreCase(ConfigStore.get("isOpenHwLogin")) && ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.HwLogin.name()) != null;
    }

    @Override
    public boolean isBackCancelEnabled() {
        return "1".equals(ConfigStore.get("backCancelDialogEnable"));
    }

    @Override
    public boolean isGuestHidden() {
        return "1".equals(ConfigStore.get("isHideGuestLogin"));
    }

    @Override
    public boolean tryLastLogin() {
        String lastType = ConfigStore.getPreference("last_login_channel", "");
        if (TextUtils.isEmpty(lastType) || lastType.equals(LoginType.Token.name())) {
            return false;
        }
        try {
            switch (LoginType.valueOf(lastType)) {
                case PC:
                case Token:
                    return false;
                case Fb:
                    facebookLogin();
                    break;
                case Google:
                    googleLogin();
                    break;
                case Naver:
                    naverLogin();
                    break;
                case Huawei:
                    huaweiLogin();
                    break;
                case Guest:
                    guestLogin();
                    break;
                default:
                    break;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String getLastLoginText(Context context) {
        String lastType = ConfigStore.getPreference("last_login_channel", "");
        if (TextUtils.isEmpty(lastType) || lastType.equals(LoginType.Token.name())) {
            return "";
        }
        try {
            switch (LoginType.valueOf(lastType)) {
                case PC:
                    return context.getString(ResourceUtil.getStringId(context, "quatetia_last_login_pc_text"));
                case Fb:
                    return context.getString(ResourceUtil.getStringId(context, "quatetia_last_login_fb_text"));
                case Google:
                    return context.getString(ResourceUtil.getStringId(context, "quatetia_last_login_google_text"));
                case Naver:
                    return context.getString(ResourceUtil.getStringId(context, "quatetia_last_login_naver_text"));
                case Huawei:
                    return context.getString(ResourceUtil.getStringId(context, "quatetia_last_login_huawei_text"));
                case Guest:
                    return context.getString(ResourceUtil.getStringId(context, "quatetia_last_login_guest_text"));
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public boolean isAccountLoggedIn() {
        return ModuleRegistry.getInstance().getAccountModule() != null;
    }

    @Override
    public void runWhenLoggedIn(Runnable needRequestCallback) {
        if (isAccountLoggedIn()) {
            ModuleRegistry.getInstance().getAccountModule().dispatchResult(new LoginDialogHandlerClosure2x5x7(this));
            ModuleRegistry.getInstance().getAccountModule().dispatchError(new LoginDialogHandlerClosure2x5x8(this));
            ModuleRegistry.getInstance().getAccountModule().dispatchRunnable(needRequestCallback);
        }
    }

    @Override
    public void loginWithCustomCode(String code) {
        // A special code prefix turns on debug logging instead of sending a request.
        if (code.startsWith("abcdlumora")) {
            DebugLog.enable();
        } else {
            LoginDialogHandlerClosure2.access$4000(handler, ApiRequestFactory.requestPasswordReset(code));
        }
    }

    @Override
    public void setErrorCallback(LoginCallback callback) {
        handler.errorCallback = callback;
    }

    @Override
    public String getLastEmail() {
        return ConfigStore.getPreference("user_email", "");
    }

    @Override
    public void huaweiLogin() {
        LoginDialogHandler.M_Login_type = LoginType.Huawei;
        ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.HwLogin.name()).login(ActivityTracker.getCurrentActivity(), new LoginDialogHandlerClosure2x5x5(this));
    }

    @Override
    public boolean isAccountCenterAvailable() {
        return "1".equalsIgnoreCase(ConfigStore.get("isShowCustomerService"));
    }

    @Override
    public void showCustomerService() {
        ModuleRegistry.getInstance().getCustomerServiceModule().show();
    }
}
