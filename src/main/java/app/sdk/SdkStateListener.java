package app.sdk;

/** What a module hears from the SDK (ModuleRegistry): a user has logged in; the server config has arrived. */
public interface SdkStateListener {
    void onLoggedIn();

    void onConfigReady();
}
