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
                }
            });
        } else if (ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.QooLogin.name()) != null) {
            ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.QooLogin.name()).login(ActivityTracker.getCurrentActivity(), new DataCallback() {
                @Override
                public void onError(String data) {
                    DebugLog.log(data);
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
                }
            });
        } else {
            LoginDialog.show(ActivityTracker.getCurrentActivity(), new LoginController() {
                final LoginController selfRef = this;

                @Override
                public void onClose() {
                    if (LoginDialogHandlerClosure2.this.errorCallback != null) {
                        LoginDialogHandlerClosure2.this.errorCallback.onCancel();
                    }
                    ModuleRegistry.getInstance().getGoogleWebModule().setMessageListener(new LoginDialogHandlerClosure2x5x6(this));
                }

                @Override
                public void onDismiss() {
                    LoginDialogHandlerClosure2.this.loginInProgress = false;
                }

                @Override
                public void guestLogin() {
                    LoginDialogHandler.M_Login_type = LoginType.Guest;
                    SdkDataManager.getInstance().trackReport("step_press_fast_login_btn");
                    LoginDialogHandlerClosure2.this.startRequest(ApiRequestFactory.guestLogin());
                }

                @Override
                public void normalLogin(String email, String password) {
                    LoginDialogHandler.M_Login_type = LoginType.PC;
                    SdkDataManager.getInstance().trackReport("step_press_normal_login_btn");
                    LoginDialogHandlerClosure2.this.startRequest(ApiRequestFactory.signIn(email, password));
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
                            LoginDialogHandlerClosure2.this.startRequest(ApiRequestFactory.upgradeAccount(user.getAccountId(), user.getToken(), email, password));
                            return;
                        }
                        return;
                    }
                    LoginDialogHandlerClosure2.this.startRequest(ApiRequestFactory.signUp(email, password));
                }

                @Override
                public void autoLogin() {
                    LoginDialogHandler.M_Login_type = LoginType.Token;
                    SdkUser lastUser = SdkDataManager.getInstance().loadLastUser();
                    if (lastUser == null || "google_play".equals(lastUser.getThirdType())) {
                        if (isGoogleWebReady()) {
                            if (LoginDialogHandlerClosure2.this.errorCallback != null) {
                                LoginDialogHandlerClosure2.this.errorCallback.onCancel();
                            }
                            ModuleRegistry.getInstance().getGoogleWebModule().addMessageListener(new LoginDialogHandlerClosure2x5x3(this));
                        } else if (LoginDialogHandlerClosure2.this.errorCallback != null) {
                            LoginDialogHandlerClosure2.this.errorCallback.onError("Auto login failed");
                        }
                    } else {
                        LoginDialogHandlerClosure2.this.startRequest(ApiRequestFactory.tokenLogin(lastUser.getAccountId(), lastUser.getToken()));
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
                        ModuleRegistry.getInstance().getAccountModule().setSuccessAction(new LoginDialogHandlerClosure2x5x7(this));
                        ModuleRegistry.getInstance().getAccountModule().setFailureAction(new LoginDialogHandlerClosure2x5x8(this));
                        ModuleRegistry.getInstance().getAccountModule().requestLogin(needRequestCallback);
                    }
                }

                @Override
                public void loginWithCustomCode(String code) {
                    // A special code prefix turns on debug logging instead of sending a request.
                    if (code.startsWith("abcdlumora")) {
                        DebugLog.enable();
                    } else {
                        LoginDialogHandlerClosure2.this.startRequest(ApiRequestFactory.requestPasswordReset(code));
                    }
                }

                @Override
                public void setErrorCallback(LoginCallback callback) {
                    LoginDialogHandlerClosure2.this.errorCallback = callback;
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
            }, autoThirdLogin, needAutoRegister);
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
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityTracker.getAppContext(), message, 0).show();
            }
        });
    }
}
