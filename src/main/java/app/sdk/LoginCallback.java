package app.sdk;

/** What the login UI hears from the login session (LoginController): a request's progress and its result. */
public interface LoginCallback {
    /** A login request has started. */
    void onStart();

    /** The request has been answered. */
    void hideLoading();

    void onError(String message);

    /** The login was cancelled or left for another way (Play Games). */
    void onCancel();

    void onPasswordResetSent();

    /** The runnable that completes the login for the game; the UI runs it when it is done. */
    void onLoginReady(Runnable completeLogin);

    void onLoginSuccess(String email, String accountId);
}
