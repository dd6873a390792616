package app.sdk;

import android.content.Context;

/**
 * <br>类描述:登录控制功能接口
 */
public interface LoginController {

    /**
     * Login methods return void, so results reach the caller only through callbacks such as the
     * one given to setErrorCallback.
     */
    void guestLogin();

    void facebookLogin();

    void loginWithCustomCode(String code);

    void googleLogin();

    void setErrorCallback(LoginCallback callback);

    boolean isFacebookBound();

    boolean isGoogleBound();

    boolean isNaverBound();

    boolean isGoogleWebReady();

    boolean isHuaweiBound();

    boolean isBackCancelEnabled();

    boolean isGuestHidden();


    String getLastLoginText(Context context);

    void naverLogin();

    void autoLogin();

    void huaweiLogin();

    void registerLogin(boolean needUpgrade, String email, String password);

    String getLastEmail();

    void showCustomerService();

    void runWhenLoggedIn(Runnable needRequestCallback);

    void onClose();

    void onDismiss();

    void normalLogin(String email, String password);

    boolean tryLastLogin();

    boolean isAccountLoggedIn();

    boolean isAccountCenterAvailable();
}
