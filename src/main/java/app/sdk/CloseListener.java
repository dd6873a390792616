package app.sdk;

public interface CloseListener {
    void onClose();
}
