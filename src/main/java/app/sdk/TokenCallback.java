package app.sdk;

public interface TokenCallback {
    void onSuccess(String userID, String userToken);
}
