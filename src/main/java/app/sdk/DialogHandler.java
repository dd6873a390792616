package app.sdk;

/** The login session module: the login dialog. */
public interface DialogHandler {
    void show(boolean autoLogin, boolean needAutoRegister);

    boolean isEmailBound();
}
