package app.sdk;

/** The Play Games sign-in module: the server auth code, or "" when nobody is signed in, goes to the listener. */
public interface FloatListener {
    void onLogin(MessageListener listener);

    void onLogout(MessageListener listener);
}
