/*
 * Receives network state changes, plus warning and informational messages.
 */
package app.sdk;

/**
 * 网络状态监听器
 */
public interface NetworkStateListener {
    void onStateChanged(NetworkState state);

    void onWarning(String msg);

    void onInfo(String msg);
}
