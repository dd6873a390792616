package app.sdk;

import android.content.Context;

/**
 * <br>类描述:登录控制功能接口
 */
public interface LoginController {

    void startTracking();

    void initialize();

    void log(String msg);

    void pauseTracking();

    void setListener(LoginCallback listeners);

    boolean isNetworkConnected();

    boolean isWifi();

    boolean isCarrierAvailable();

    boolean hasPermissions();

    boolean isChannelValid();

    boolean isCampaignEnabled();

    boolean isCustomerValid();


    String getConfig(Context context);

    void refresh();

    void reset();

    void clearSession();

    void notifyStatus(boolean status, String errorMessage, String events);

    String getSummary();

    void flush();

    void executeTask(Runnable task);

    void close();

    void dismissDialog();

    void saveValue(String key, String value);

    boolean isEmulator();

    boolean isTrialExpired();

    boolean isDebugMode();
}
