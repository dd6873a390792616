package app.sdk;

public interface PageStateListener {
    void onShown();

    void onHidden();
}
