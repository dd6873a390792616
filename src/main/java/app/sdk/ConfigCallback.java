package app.sdk;

public interface ConfigCallback extends ResultCallback {

    void onConfigLoaded(PingPacket configData);
}
