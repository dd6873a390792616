package app.sdk;

public interface ConfigCallback extends ResultCallback {

    void onConfigLoaded(ConfigData configData);
}
