/*
 * Stand-in for the U8 framework's U8Analytics: hands the game's analytics calls on to the analytics plug-in
 * when the channel configures one (config key U8_ANALYTICS_PLUGIN).
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IAnalytics;
import com.u8.sdk.U8SDK;

public class U8Analytics {
    private static U8Analytics instance;
    private IAnalytics plugin;

    public static synchronized U8Analytics getInstance() {
        if (instance == null) {
            instance = new U8Analytics();
        }
        return instance;
    }

    public void init() {
        plugin = (IAnalytics) U8SDK.getInstance().createPlugin("U8_ANALYTICS_PLUGIN", null);
    }

    public void failLevel(String level) {
        if (plugin != null) {
            plugin.failLevel(level);
        }
    }

    public void failTask(String task) {
        if (plugin != null) {
            plugin.failTask(task);
        }
    }

    public void finishLevel(String level) {
        if (plugin != null) {
            plugin.finishLevel(level);
        }
    }

    public void finishTask(String task) {
        if (plugin != null) {
            plugin.finishTask(task);
        }
    }

    public void logError(String error, String detail) {
        if (plugin != null) {
            plugin.logError(error, detail);
        }
    }

    public void logEvent(String name, String label) {
        if (plugin != null) {
            plugin.logEvent(name, label);
        }
    }

    public void logTimedEventBegin(String eventId) {
        if (plugin != null) {
            plugin.logTimedEventBegin(eventId);
        }
    }

    public void logTimedEventEnd(String eventId) {
        if (plugin != null) {
            plugin.logTimedEventEnd(eventId);
        }
    }

    public void onChargeFail(String orderId) {
        if (plugin != null) {
            plugin.onChargeFail(orderId);
        }
    }

    public void onChargeOnlySuccess(String orderId) {
        if (plugin != null) {
            plugin.onChargeOnlySuccess(orderId);
        }
    }

    public void onChargeRequest(String orderId) {
        if (plugin != null) {
            plugin.onChargeRequest(orderId);
        }
    }

    public void onChargeSuccess(String orderId) {
        if (plugin != null) {
            plugin.onChargeSuccess(orderId);
        }
    }

    public void onPurchase(String item) {
        if (plugin != null) {
            plugin.onPurchase(item);
        }
    }

    public void onReward(String rewardType) {
        if (plugin != null) {
            plugin.onReward(rewardType);
        }
    }

    public void onUse(String item) {
        if (plugin != null) {
            plugin.onUse(item);
        }
    }

    public void setAccount(String account) {
        if (plugin != null) {
            plugin.setAccount(account);
        }
    }

    public void setCaptureUncaughtException(boolean capture) {
        if (plugin != null) {
            plugin.setCaptureUncaughtException(capture);
        }
    }

    public void setSessionContinueMillis(long millis) {
        if (plugin != null) {
            plugin.setSessionContinueMillis(millis);
        }
    }

    public void startLevel(String level) {
        if (plugin != null) {
            plugin.startLevel(level);
        }
    }

    public void startSession() {
        if (plugin != null) {
            plugin.startSession();
        }
    }

    public void startTask(String task) {
        if (plugin != null) {
            plugin.startTask(task);
        }
    }

    public void stopSession() {
        if (plugin != null) {
            plugin.stopSession();
        }
    }

    public void adRegister(String extraData) {
        if (plugin != null) {
            plugin.adRegister(extraData);
        }
    }

    public void adLogin(String extraData) {
        if (plugin != null) {
            plugin.adLogin(extraData);
        }
    }

    public void adCreateRole(String extraData) {
        if (plugin != null) {
            plugin.adCreateRole(extraData);
        }
    }
}
