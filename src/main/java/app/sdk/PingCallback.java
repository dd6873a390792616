package app.sdk;

public interface PingCallback extends ResultCallback {

    void onPacket(PingPacket packet);
}
