/*
 * Stand-in for the U8 framework's IAnalytics: an analytics plug-in (config key U8_ANALYTICS_PLUGIN; this channel has none).
 */
package com.u8.sdk;

public interface IAnalytics {
    void failLevel(String level);

    void failTask(String task);

    void finishLevel(String level);

    void finishTask(String task);

    void logError(String error, String detail);

    void logEvent(String name, String label);

    void logTimedEventBegin(String eventId);

    void logTimedEventEnd(String eventId);

    void onChargeFail(String orderId);

    void onChargeOnlySuccess(String orderId);

    void onChargeRequest(String orderId);

    void onChargeSuccess(String orderId);

    void onPurchase(String item);

    void onReward(String rewardType);

    void onUse(String item);

    void setAccount(String account);

    void setCaptureUncaughtException(boolean capture);

    void setSessionContinueMillis(long millis);

    void startLevel(String level);

    void startSession();

    void startTask(String task);

    void stopSession();

    void adRegister(String extraData);

    void adLogin(String extraData);

    void adCreateRole(String extraData);
}
