package app.sdk;

public interface Callback2 {
    void run();
}
