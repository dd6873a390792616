package app.sdk;

public interface TaskCallback {
    void run();
}
