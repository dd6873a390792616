package app.sdk;

/**
 * The Play Games sign-in module: the server auth code, or "" when nobody is signed in, goes to the listener.
 * setMessageListener asks quietly (a player already signed in); addMessageListener signs the player in.
 */
public interface FloatListener {
    void setMessageListener(MessageListener listener);

    void addMessageListener(MessageListener listener);
}
