package app.sdk;

public interface ResultCallback2 {

    void onStart();

    void onFinish();

    void onFailure(String message);
}
