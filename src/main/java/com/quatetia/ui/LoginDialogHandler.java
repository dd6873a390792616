/*
 * Runs the SDK's login flow. A static initializer registers a LoginSession as the dialog handler
 * and installs a listener that stores Play Games auth codes. LoginSession.show either starts a
 * Huawei or Qoo module login directly or opens LoginDialog with a LoginDialogController, which
 * turns button presses and saved preferences into requests through startRequest. Each request the
 * session starts shares one LoginRequestListener, which parses the server JSON, stores the user,
 * reports outcomes through the session's errorCallback and clears loginInProgress. The static
 * M_Login_type records the channel chosen last, so a successful login can save it for tryLastLogin
 * and getLastLoginText.
 */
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
import app.sdk.MessageListener;
import app.sdk.ModuleRegistry;
import app.sdk.ResourceUtil;
import app.sdk.SdkDataManager;
import app.sdk.TaskCallback;
import app.sdk.ThreadUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDialogHandler {
    /**
     * Channel of the latest attempt, set by each controller entry point before its request starts
     * and read in onResponse only after success. Being static, it is shared by every session; it
     * stays null until some entry point sets it.
     */
    static LoginType M_Login_type;

    /**
     * The constant names, through name(), are the platform identifiers passed to thirdPartyLogin,
     * so renaming a constant changes what the request carries.
     */
    public enum ThirdPartyType {
        facebook, google, naver, huawei, oppo, qoo
    }

    static {
        // Runs once, at class load: any auth code arriving through the float listener is stored
        // under play_game_service_token. LoginRequestListener installs this same storing listener
        // again after every response and every network error.
        if (ModuleRegistry.getInstance().getFloatListener() != null) {
            ModuleRegistry.getInstance().getFloatListener().setMessageListener(new MessageListener() {
                @Override
                public void onMessage(String authCode) {
                    ConfigStore.put("play_game_service_token", authCode);
                }
            });
        }
        //Register login dialog handler
        ModuleRegistry.getInstance().register(new LoginSession());
    }

    /**
     * Holds the mutable login state: the caller's callback and the in-progress flag. The
     * controller, the request listener and the Huawei/Qoo callbacks all reach back into this
     * instance.
     */
    static final class LoginSession implements DialogHandler {
        /**
         * Receives every outcome, not only errors: start, hideLoading, success, ready, cancel,
         * error and password-reset notices. Set through LoginDialogController.setErrorCallback;
         * when it is null, onResponse runs the success work itself instead of handing it over.
         */
        LoginCallback errorCallback;
        /**
         * Keeps show from opening a second login while one is running. It is cleared in the
         * onResponse finally block, in onError, in onDismiss and in the Huawei/Qoo error and
         * failure callbacks of show.
         */
        boolean loginInProgress = false;
        /**
         * One listener serves every request this session starts, so each response goes through the
         * same parsing and cleanup.
         */
        private final HttpCallback requestListener = new LoginRequestListener(this);

        LoginSession() {
        }

        @Override
        public boolean isEmailBound() {
            // True only when a current user exists and has a non-empty email; with no user it
            // returns false.
            SdkUser user = SdkDataManager.getInstance().getUser();
            if (user != null) {
                return !TextUtils.isEmpty(user.getEmail());
            }
            return false;
        }

        @Override
        public void show(boolean autoLogin, boolean needAutoRegister) {
            // A second call while the flag is set is logged and ignored: nothing is opened and no
            // step is reported.
            if (this.loginInProgress) {
                DebugLog.log("Login is in progress");
                return;
            }
            this.loginInProgress = true;
            // The value is true whenever Google web sign-in is ready, meaning the client id is set
            // and the module is registered. Otherwise it equals !autoLogin && lastUser != null.
            // With no client id, autoLogin=false and a saved user it is true; with autoLogin=true
            // it is false. It is used only by LoginDialog.show.
            boolean autoThirdLogin = (TextUtils.isEmpty(ConfigStore.get("googleWebClientId")) || ModuleRegistry.getInstance().getGoogleWebModule() == null) ? !(autoLogin || SdkDataManager.getInstance().loadLastUser() == null) : true;
            // Branch order matters: the Huawei-only flag wins over a registered Qoo module, and
            // the dialog opens only when neither applies. The flag match is case-insensitive
            // against "1".
            if ("1".equalsIgnoreCase(ConfigStore.get("ShowHuaweiLoginOnly"))) {
                ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.HwLogin.name()).login(ActivityTracker.getCurrentActivity(), new DataCallback() {
                    @Override
                    public void onError(String data) {
                        DebugLog.log(data);
                        // Clearing the flag here lets a later show run; otherwise every further
                        // call would be ignored.
                        LoginSession.this.loginInProgress = false;
                        if (LoginSession.this.errorCallback != null) {
                            LoginSession.this.errorCallback.onError("Huawei login failed");
                        }
                    }

                    @Override
                    public void onSuccess(Map<String, String> data) {
                        // The module's token and idToken fill the second and fifth argument slots
                        // of thirdPartyLogin. loginInProgress stays set until the shared listener
                        // handles the reply.
                        LoginSession.this.startRequest(ApiRequestFactory.thirdPartyLogin(LoginDialogHandler.ThirdPartyType.huawei.name(), data.get("token"), null, null, data.get("idToken"), null, null));
                    }

                    // onFailure is reported as a cancellation through onCancel, not as an error.
                    @Override
                    public void onFailure() {
                        LoginSession.this.loginInProgress = false;
                        if (LoginSession.this.errorCallback != null) {
                            LoginSession.this.errorCallback.onCancel();
                        }
                    }
                });
            } else if (ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.QooLogin.name()) != null) {
                ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.QooLogin.name()).login(ActivityTracker.getCurrentActivity(), new DataCallback() {
                    @Override
                    public void onError(String data) {
                        DebugLog.log(data);
                        LoginSession.this.loginInProgress = false;
                        if (LoginSession.this.errorCallback != null) {
                            LoginSession.this.errorCallback.onError("Qoo login failed");
                        }
                    }

                    @Override
                    public void onSuccess(Map<String, String> data) {
                        // Qoo passes token, id in the fourth slot and thirdExtra in the seventh.
                        LoginSession.this.startRequest(ApiRequestFactory.thirdPartyLogin(LoginDialogHandler.ThirdPartyType.qoo.name(), data.get("token"), null, data.get("id"), null, null, data.get("thirdExtra")));
                    }

                    @Override
                    public void onFailure() {
                        LoginSession.this.loginInProgress = false;
                        if (LoginSession.this.errorCallback != null) {
                            LoginSession.this.errorCallback.onCancel();
                        }
                    }
                });
            } else {
                // Each show builds a new controller around this same session, so dialog actions
                // change the shared flag and callback.
                LoginDialog.show(ActivityTracker.getCurrentActivity(), new LoginDialogController(this), autoThirdLogin, needAutoRegister);
            }
            // Reported after whichever branch ran; the fast-login step is chosen whenever a last
            // user is saved.
            SdkDataManager.getInstance().trackReport(SdkDataManager.getInstance().loadLastUser() != null ? "step_show_fast_login" : "step_show_normal_login");
        }

        /**
         * A null request starts nothing and produces no listener callback. The listener is
         * attached before start so that onStart and the response reach it.
         */
        private void startRequest(HttpRequest request) {
            if (request != null) {
                request.setListener(this.requestListener);
                request.start();
            }
        }

        /**
         * The toast is posted through ThreadUtil.runOnMainThread, so onResponse can call this from
         * whatever thread delivers the reply.
         */
        private void showToast(final String message) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActivityTracker.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Turns each server reply or network failure into calls on the session's callback, then resets
     * the session state.
     */
    static class LoginRequestListener implements HttpCallback {
        final LoginSession handler;

        LoginRequestListener(LoginSession handler) {
            this.handler = handler;
        }

        @Override
        public void onStart(HttpRequest request) {
            // Tells the caller that a request has begun, before any reply arrives.
            if (this.handler.errorCallback != null) {
                this.handler.errorCallback.onStart();
            }
        }

        @Override
        public void onResponse(final HttpRequest request, JSONObject json) {
            try {
                // A missing resultCode gives optInt's 0 and counts as failure. Both 200 and 40009
                // are success; 40009 also shows the server's message as a toast further down.
                int code = json.optInt("resultCode");
                if (code == 200 || code == 40009)
                {
                    if (this.handler.errorCallback != null) {
                        this.handler.errorCallback.hideLoading();
                    }

                    // A successful password-reset request carries no user, so it returns before a
                    // user is built; the finally block still clears the flag and re-registers the
                    // listener.
                    if (request.getEvent().equals("password-reset-request"))
                    {
                        this.handler.errorCallback.onPasswordResetSent();
                        return;
                    }

                    final JSONObject data = json.optJSONObject("data");

                    // The new user is stored before any callback runs, so getUser and isEmailBound
                    // see the new account right away.
                    final SdkUser user = new SdkUser(data);
                    SdkDataManager.getInstance().setCurrentUser(user);


                    // Deferred success work. For the upgrade event it runs bind success and then
                    // login success. Otherwise getIsRegister()==1 tracks a registration and any
                    // other value tracks a login, then login success runs.
                    Runnable loginCallback = new Runnable()
                    {
                        @Override
                        public void run() {
                            if (request.getEvent().equals("upgrade"))
                            {
                                SdkDataManager.getInstance().handleBindSuccess(data);
                                SdkDataManager.getInstance().handleLoginSuccess(data);
                            }else
                            {
                                if (user.getIsRegister() == 1) {
                                    SdkDataManager.getInstance().trackRegister(user);
                                }else {
                                    SdkDataManager.getInstance().trackLogin(user);
                                }
                                SdkDataManager.getInstance().handleLoginSuccess(data);
                            }
                        }
                    };
                    // With a callback present, the runnable is handed over through onLoginReady
                    // and the callback decides when it runs. Without one, it runs here at once.
                    if (this.handler.errorCallback != null) {
                        this.handler.errorCallback.onLoginReady(loginCallback);
                        this.handler.errorCallback.onLoginSuccess(user.getEmail(), user.getAccountId());
                    } else {
                        loginCallback.run();
                    }

                    // getLastEmail reads this user_email key back; an empty email leaves the
                    // previous value in place.
                    if (!TextUtils.isEmpty(user.getEmail())) {
                        ConfigStore.put("user_email", user.getEmail());
                    }

                    if (code == 40009)
                    {
                        String message = json.optString("message");
                        this.handler.showToast(message);
                    }

                    // Token logins and a null type are not saved, so auto login never becomes the
                    // remembered channel. For example, a successful guest login saves "Guest".
                    if ((LoginDialogHandler.M_Login_type != LoginType.Token) && (LoginDialogHandler.M_Login_type!=null)) {
                        ConfigStore.put("last_login_channel", LoginDialogHandler.M_Login_type.name());
                    }
                    return;
                }
                // On failure, the top-level message is the default. A non-empty data array
                // replaces it with its first element:
                // {"resultCode":401,"message":"x","data":["Wrong password"]} reports "Wrong
                // password".
                String message = json.optString("message");

                JSONArray data = json.optJSONArray("data");
                if (data != null)
                {
                    if (data.length() > 0)
                    {
                        message = data.getString(0);
                    }
                }
                if (this.handler.errorCallback != null) {
                    this.handler.errorCallback.hideLoading();
                    this.handler.errorCallback.onError(message);
                }
                return;
            }
            catch (Exception e)
            {
                // This catches any exception from the parsing above or from the callbacks it
                // calls, and reports each of them as the localized JSON parse error string.
                e.printStackTrace();
                if (this.handler.errorCallback != null) {
                    this.handler.errorCallback.hideLoading();
                    this.handler.errorCallback.onError(ActivityTracker.getApplication().getString(ResourceUtil.getStringId(ActivityTracker.getContext(), "quatetia_json_parse_error")));
                }

                return;
            } finally {
                // The finally block runs after every return above, so the flag is cleared and the
                // token listener reinstalled whatever the outcome.
                if (this.handler.loginInProgress) {
                    this.handler.loginInProgress = false;
                }
                // Re-register the Play Games token listener
                if (ModuleRegistry.getInstance().getFloatListener() != null)
                {
                    // Replaces whatever listener the float listener holds with the one that only
                    // stores the auth code.
                    ModuleRegistry.getInstance().getFloatListener().setMessageListener(new MessageListener()
                    {
                        @Override
                        public void onMessage(String authCode)
                        {
                            ConfigStore.put("play_game_service_token", authCode);
                        }
                    });
                }
            }
        }

        @Override
        public void onError(HttpRequest request, Exception e) {
            // For a network failure, the message is "Login failed " followed by the exception's
            // localized message; the flag reset and listener reinstall then mirror the finally
            // block of onResponse.
            if (this.handler.errorCallback != null) {
                this.handler.errorCallback.hideLoading();
                this.handler.errorCallback.onError("Login failed " + e.getLocalizedMessage());
            }
            if (this.handler.loginInProgress) {
                this.handler.loginInProgress = false;
            }
            if (ModuleRegistry.getInstance().getFloatListener() != null)
            {
                ModuleRegistry.getInstance().getFloatListener().setMessageListener(new MessageListener()
                {
                    @Override
                    public void onMessage(String authCode)
                    {
                        ConfigStore.put("play_game_service_token", authCode);
                    }
                });
            }
        }
    }

    /** The login session's controller that the login dialogs drive (the LoginController of LoginSession.show). */
    static class LoginDialogController implements LoginController {
        /**
         * The session whose flag and callback every action here reads and writes; the platform
         * callbacks reach it through parent.handler.
         */
        final LoginSession handler;

        LoginDialogController(LoginSession handler) {
            this.handler = handler;
        }

        @Override
        public void onClose() {
            // On close the caller is told the login was cancelled. If the Google web module
            // exists, a PlayGamesSignInListener is set on it, so an auth code that arrives later
            // still starts gpsLogin.
            if (handler.errorCallback != null) {
                handler.errorCallback.onCancel();
            }
            if (ModuleRegistry.getInstance().getGoogleWebModule() != null) {
                ModuleRegistry.getInstance().getGoogleWebModule().setMessageListener(new PlayGamesSignInListener(this));
            }
        }

        @Override
        public void onDismiss() {
            // Only clears the flag; a request already started still completes through the shared
            // listener.
            handler.loginInProgress = false;
        }

        @Override
        public void guestLogin() {
            // Each entry point sets the channel before starting its request, so onResponse saves
            // the channel that actually succeeded.
            LoginDialogHandler.M_Login_type = LoginType.Guest;
            SdkDataManager.getInstance().trackReport("step_press_fast_login_btn");
            handler.startRequest(ApiRequestFactory.guestLogin());
        }

        @Override
        public void normalLogin(String email, String password) {
            LoginDialogHandler.M_Login_type = LoginType.PC;
            SdkDataManager.getInstance().trackReport("step_press_normal_login_btn");
            handler.startRequest(ApiRequestFactory.signIn(email, password));
        }

        @Override
        public void facebookLogin() {
            LoginDialogHandler.M_Login_type = LoginType.Fb;
            SdkDataManager.getInstance().trackReport("step_press_fb_login_btn");
            // The Facebook module's result comes back through FacebookLoginCallback, which turns
            // the token into a server request.
            ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.FBLogin.name()).login(ActivityTracker.getCurrentActivity(), new FacebookLoginCallback(this));
        }

        @Override
        public void googleLogin() {
            LoginDialogHandler.M_Login_type = LoginType.Google;
            SdkDataManager.getInstance().trackReport("step_press_google_login_btn");
            ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.GoogleLogin.name()).login(ActivityTracker.getCurrentActivity(), new GoogleLoginCallback(this));
        }

        @Override
        public void naverLogin() {
            LoginDialogHandler.M_Login_type = LoginType.Naver;
            SdkDataManager.getInstance().trackReport("step_press_naver_login_btn");
            ModuleRegistry.getInstance().getNaverModule().login(ActivityTracker.getCurrentActivity(), new NaverLoginCallback(this));
        }

        @Override
        public void registerLogin(boolean needUpgrade, String email, String password) {
            LoginDialogHandler.M_Login_type = LoginType.PC;
            SdkDataManager.getInstance().trackReport("step_press_register_login_btn");
            // Upgrade binds the email and password to the current account using its id and token,
            // and the reply's upgrade event triggers handleBindSuccess. With no current user,
            // nothing starts and no outcome is reported.
            if (needUpgrade) {
                SdkUser user = SdkDataManager.getInstance().getUser();
                if (user != null) {
                    handler.startRequest(ApiRequestFactory.upgradeAccount(user.getAccountId(), user.getToken(), email, password));
                    return;
                }
                return;
            }
            handler.startRequest(ApiRequestFactory.signUp(email, password));
        }

        @Override
        public void autoLogin() {
            LoginDialogHandler.M_Login_type = LoginType.Token;
            SdkUser lastUser = SdkDataManager.getInstance().loadLastUser();
            // A missing saved user, or one whose third type is google_play, takes the Play Games
            // path. When that path is ready, the caller is told cancel and a listener waits for an
            // auth code; when it isn't, "Auto login failed" is reported. Any other saved user logs
            // in with its stored account id and token.
            if (lastUser == null || "google_play".equals(lastUser.getThirdType())) {
                if (isGoogleWebReady()) {
                    if (handler.errorCallback != null) {
                        handler.errorCallback.onCancel();
                    }
                    ModuleRegistry.getInstance().getGoogleWebModule().addMessageListener(new PlayGamesSignInListener(this));
                } else if (handler.errorCallback != null) {
                    handler.errorCallback.onError("Auto login failed");
                }
            } else {
                handler.startRequest(ApiRequestFactory.tokenLogin(lastUser.getAccountId(), lastUser.getToken()));
            }
        }

        @Override
        public boolean isFacebookBound() {
            // Each bound check needs both a stored platform id and a registered module; either one
            // missing gives false.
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
            // Huawei uses a config switch instead of a stored id, matched case-insensitively
            // against "1".
            return "1".equalsIgnoreCase(ConfigStore.get("isOpenHwLogin")) && ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.HwLogin.name()) != null;
        }

        @Override
        public boolean isBackCancelEnabled() {
            // Only the exact value "1" enables this; a missing key or any other value gives false.
            return "1".equals(ConfigStore.get("backCancelDialogEnable"));
        }

        @Override
        public boolean isGuestHidden() {
            return "1".equals(ConfigStore.get("isHideGuestLogin"));
        }

        @Override
        public boolean tryLastLogin() {
            // An empty or Token channel gives false. An unknown name makes valueOf throw, which is
            // caught and returns false. PC also gives false, since it needs a typed password. Fb,
            // Google, Naver, Huawei and Guest restart that login and return true; any other
            // constant falls to default and returns true without starting anything.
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
            // Same key and guards as tryLastLogin; each remembered channel maps to a localized
            // string resource, and anything unrecognized gives "".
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
            // True whenever an account module is registered; no user state is checked.
            return ModuleRegistry.getInstance().getAccountModule() != null;
        }

        @Override
        public void runWhenLoggedIn(Runnable needRequestCallback) {
            // All three hooks are registered only when the account module exists. Otherwise the
            // runnable is never run or stored.
            if (isAccountLoggedIn()) {
                ModuleRegistry.getInstance().getAccountModule().dispatchResult(new BindAccountAction(this));
                ModuleRegistry.getInstance().getAccountModule().dispatchError(new SwitchAccountAction(this));
                ModuleRegistry.getInstance().getAccountModule().dispatchRunnable(needRequestCallback);
            }
        }

        @Override
        public void loginWithCustomCode(String code) {
            // A special code prefix turns on debug logging instead of sending a request.
            if (code.startsWith("abcdlumora")) {
                DebugLog.enable();
            } else {
                // Any other code is sent as a password-reset request; on success, onResponse calls
                // onPasswordResetSent.
                handler.startRequest(ApiRequestFactory.requestPasswordReset(code));
            }
        }

        @Override
        public void setErrorCallback(LoginCallback callback) {
            // Replaces any earlier callback; every later outcome from the session and the listener
            // goes to this one.
            handler.errorCallback = callback;
        }

        @Override
        public String getLastEmail() {
            // Returns the email saved after the last successful login, or "" if none was saved.
            return ConfigStore.getPreference("user_email", "");
        }

        @Override
        public void huaweiLogin() {
            LoginDialogHandler.M_Login_type = LoginType.Huawei;
            // Unlike the other platform buttons, this reports no step before starting the module
            // login.
            ModuleRegistry.getInstance().getModule(UtilActivity.ActionType.HwLogin.name()).login(ActivityTracker.getCurrentActivity(), new HuaweiLoginCallback(this));
        }

        @Override
        public boolean isAccountCenterAvailable() {
            // Reads the isShowCustomerService switch, case-insensitively against "1".
            return "1".equalsIgnoreCase(ConfigStore.get("isShowCustomerService"));
        }

        @Override
        public void showCustomerService() {
            ModuleRegistry.getInstance().getCustomerServiceModule().show();
        }
    }

    /**
     * Turns the Facebook module's result into a server login. onFailure reports nothing to the
     * caller.
     */
    static class FacebookLoginCallback implements DataCallback {
        final LoginDialogController parent;

        FacebookLoginCallback(LoginDialogController parent) {
            this.parent = parent;
        }

        @Override
        public void onSuccess(Map<String, String> results) {
            String accessToken = results.get("token");
            // Sends the access token and the Facebook id in the fourth slot; the remaining slots
            // are null.
            this.parent.handler.startRequest(ApiRequestFactory.thirdPartyLogin(LoginDialogHandler.ThirdPartyType.facebook.name(), accessToken, null, results.get("id"), null, null, null));
        }

        @Override
        public void onError(String result) {
            DebugLog.log(result);
            if (this.parent.handler.errorCallback != null) {
                // The module's error text is wrapped in the reported message, e.g. "Facebook login
                // failed (timeout)" for a result of "timeout".
                this.parent.handler.errorCallback.onError(String.format("Facebook login failed (%s)", result));
            }
        }

        @Override
        public void onFailure() {}
    }

    static class GoogleLoginCallback implements DataCallback {
        final LoginDialogController parent;

        GoogleLoginCallback(LoginDialogController parent) {
            this.parent = parent;
        }

        @Override
        public void onSuccess(Map<String, String> results) {
            String accessToken = results.get("token");
            // Same slot layout as Facebook, with the google identifier and the module's token and
            // id.
            this.parent.handler.startRequest(ApiRequestFactory.thirdPartyLogin(LoginDialogHandler.ThirdPartyType.google.name(), accessToken, null, results.get("id"), null, null, null));
        }

        @Override
        public void onError(String result)
        {
            DebugLog.log(result);
            if (this.parent.handler.errorCallback != null) {
                this.parent.handler.errorCallback.onError(String.format("Google login failed (%s)", result));
            }
        }

        @Override
        public void onFailure() {}
    }

    /**
     * Used by onClose and autoLogin to wait for a Play Games auth code from the Google web module.
     */
    static class PlayGamesSignInListener implements MessageListener {
        final LoginDialogController parent;

        PlayGamesSignInListener(LoginDialogController parent) {
            this.parent = parent;
        }

        @Override
        public void onMessage(String authCode) {
            // An empty code is reported as an error and no request starts.
            if (authCode.isEmpty()) {
                if (this.parent.handler.errorCallback != null) {
                    this.parent.handler.errorCallback.onError("Failed to retrieve authentication code.");
                }
                return;
            }
            // The code is stored before the request, under the same key that the float listener
            // writes.
            ConfigStore.put("play_game_service_token", authCode);
            this.parent.handler.startRequest(ApiRequestFactory.gpsLogin(authCode));
        }
    }

    static class NaverLoginCallback implements DataCallback {
        final LoginDialogController parent;

        NaverLoginCallback(LoginDialogController parent) {
            this.parent = parent;
        }

        @Override
        public void onSuccess(Map<String, String> results) {
            String accessToken = results.get("token");
            String refreshToken = results.get("refreshToken");
            // Naver passes both the access token and the refresh token, in the second and third
            // slots; no id is sent.
            this.parent.handler.startRequest(ApiRequestFactory.thirdPartyLogin(LoginDialogHandler.ThirdPartyType.naver.name(), accessToken, refreshToken, null, null, null, null));
        }

        @Override
        public void onError(String result)
        {
            DebugLog.log(result);
            if (this.parent.handler.errorCallback != null) {
                this.parent.handler.errorCallback.onError("Naver login failed");
            }
        }

        @Override
        public void onFailure() {}
    }

    static class HuaweiLoginCallback implements DataCallback {
        final LoginDialogController parent;

        HuaweiLoginCallback(LoginDialogController parent) {
            this.parent = parent;
        }

        @Override
        public void onSuccess(Map<String, String> results) {
            String accessToken = results.get("token");
            String idToken = results.get("idToken");
            // Same request as the Huawei branch of show: token in the second slot and idToken in
            // the fifth.
            this.parent.handler.startRequest(ApiRequestFactory.thirdPartyLogin(LoginDialogHandler.ThirdPartyType.huawei.name(), accessToken, null, null, idToken, null, null));
        }

        @Override
        public void onError(String result)
        {
            DebugLog.log(result);
            if (this.parent.handler.errorCallback != null) {
                this.parent.handler.errorCallback.onError("Huawei login failed");
            }
        }

        @Override
        public void onFailure() {}
    }

    /**
     * Dispatched as the account module's result action from runWhenLoggedIn; it reopens the dialog
     * with the same controller and step flag true.
     */
    static class BindAccountAction implements TaskCallback {
        final LoginDialogController parent;

        BindAccountAction(LoginDialogController parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            LoginDialog.showWithStep(ActivityTracker.getCurrentActivity(), this.parent, true);
        }
    }

    static class SwitchAccountAction implements TaskCallback {
        final LoginDialogController parent;

        SwitchAccountAction(LoginDialogController parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            // The error-side counterpart of BindAccountAction: it reopens the dialog with the same
            // controller but the step flag false.
            LoginDialog.showWithStep(ActivityTracker.getCurrentActivity(), this.parent, false);
        }
    }
}
