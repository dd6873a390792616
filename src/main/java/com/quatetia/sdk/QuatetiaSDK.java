/*
 * Static entry point for the game; most methods forward straight to the SdkFacade singleton, and
 * this class holds no state of its own. A few methods add work of their own. The login,
 * account-center and auto-login entries also record a loginRegisterWindowPopup event with an empty
 * parameter map. showBindDialog checks login state before acting. requestPermission answers at
 * once when the permission is already held.
 */
package com.quatetia.sdk;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.interf.TranslationCallback;
import com.quatetia.sdk.interf.VipCustomerServiceMessageCallback;
import com.quatetia.sdk.util.permission.PermissionCallback;

import app.sdk.DebugLog;
import app.sdk.SdkFacade;
import app.sdk.PermissionRequester;
import app.sdk.PermissionUtil;

import java.util.HashMap;
import java.util.Map;

public class QuatetiaSDK {

    /**
     * A null or empty client ID is only logged, because TextUtils.isEmpty covers both cases; init
     * still goes on to the facade with that value.
     */
    public static void init(Application context, String clientId, InitializeListener initializeListener) {
        if (TextUtils.isEmpty(clientId)) {
            Log.e("Quatetia", "Init error with empty Client ID");
        }
        SdkFacade.getInstance().init(context, clientId, initializeListener);
    }

    /**
     * Same as the three-argument init, but it passes a null listener.
     */
    public static void init(Application context, String clientId) {
        init(context, clientId, null);
    }

    /**
     * The popup event is recorded on every call, whether or not the facade's throttle lets the
     * login through.
     */
    public static void showLoginView() {
        SdkFacade.getInstance().loginThrottled();
        SdkFacade.getInstance().trackEvent("loginRegisterWindowPopup", new HashMap<String, Object>());
    }

    public static void trackEvent(String eventName, Map<String, Object> params) {
        SdkFacade.getInstance().trackEvent(eventName, params);
    }

    /**
     * Unlike trackEvent, this goes to the facade's separate reportEvent method.
     */
    public static void trackEvent2(String eventName, Map<String, Object> jsonObject) {
        SdkFacade.getInstance().reportEvent(eventName, jsonObject);
    }

    public static void selectGameServer(String serverId, String serverName) {
        SdkFacade.getInstance().selectServer(serverId, serverName);
    }

    public static void setAccountListener(AccountListener accountListener) {
        SdkFacade.getInstance().setAccountListener(accountListener);
    }

    public static void setPaymentListener(PaymentListener paymentListener) {
        SdkFacade.getInstance().setPaymentListener(paymentListener);
    }

    /**
     * This calls the facade's checkPolicy rather than an account-center method, then records the
     * same popup event as showLoginView.
     */
    public static void showAccountCenter() {
        SdkFacade.getInstance().checkPolicy();
        SdkFacade.getInstance().trackEvent("loginRegisterWindowPopup", new HashMap<String, Object>());
    }

    public static void autoLogin() {
        SdkFacade.getInstance().autoLogin();
        SdkFacade.getInstance().trackEvent("loginRegisterWindowPopup", new HashMap<String, Object>());
    }

    public static void createGameRole(String roleId, String roleName) {
        SdkFacade.getInstance().createRole(roleId, roleName);
    }

    public static void enterGame(String roleId, String roleName, int level) {
        SdkFacade.getInstance().enterGame(roleId, roleName, level);
    }

    public static void roleLevelUpgrade(int level) {
        SdkFacade.getInstance().roleLevelUp(level);
    }

    public static void paymentDefault(PaymentParam paymentParam) {
        SdkFacade.getInstance().pay(paymentParam);
    }

    public static void onGameResourceLoading(String name, String identifier, long totalSizeInToBeDownloaded, long totalSizeDownloaded, float progress) {
        SdkFacade.getInstance().trackResourceLoading(name, identifier, totalSizeInToBeDownloaded, totalSizeDownloaded, progress);
    }

    public static void onGameResourceLoadError(String errorMessage) {
        SdkFacade.getInstance().trackResourceLoadError(errorMessage);
    }

    /**
     * If the permission is already held, the granted callback runs at once on the caller's thread
     * and no request is made. Otherwise the PermissionRequester for this context makes the request
     * and drives the callback.
     */
    public static void requestPermission(Context context, String permission, PermissionCallback callback) {
        if (PermissionUtil.hasPermission(context, permission)) {
            callback.onPermissionGranted();
        } else {
            PermissionRequester.getInstance(context).requestPermission(permission, callback);
        }
    }

    /**
     * Passes the alarm manager, content and callback straight to PermissionUtil.requestExactAlarm.
     * No permission check is done here first.
     */
    public static void requestScheduleExtraAlarmPermission(Context context, AlarmManager alarmManager, String content,
                                                           PermissionCallback callback) {
        PermissionUtil.requestExactAlarm(context, alarmManager, content, callback);
    }

    public static void showCafe() {
        SdkFacade.getInstance().showCafe();
    }

    public static void showFeedback() {
        SdkFacade.getInstance().showFeedback();
    }

    public static void logout() {
        DebugLog.log("Logout.call");
        SdkFacade.getInstance().logout();
    }

    /**
     * Returns the facade's login state, so any logged-in account counts as bound.
     */
    public static boolean accountIsBinded() {
        return SdkFacade.getInstance().isLoggedIn();
    }

    public static void translate(String content, String fromLanguage, String toLanguage, TranslationCallback callback) {
        SdkFacade.getInstance().translate(content, fromLanguage, toLanguage, callback);
    }

    /**
     * Opens the account center only while no account is logged in. Otherwise it just logs and
     * returns, so calls made after login do nothing.
     */
    public static void showBindDialog() {
        if (!accountIsBinded()) {
            SdkFacade.getInstance().openAccountCenter();
        } else {
            Log.i("QuatetiaLog", "Account is bind, no need to bind again");
        }
    }

    public static void setOdmServiceCallback(OdmServiceCallback callback) {
        SdkFacade.getInstance().setOdmCallback(callback);
    }

    public static void showOdmService() {
        SdkFacade.getInstance().startOdmService();
    }

    public static void openVipCustomerService() {
        SdkFacade.getInstance().openSupport();
    }

    public static void setVipCustomerServiceMessageCallback(VipCustomerServiceMessageCallback callback) {
        SdkFacade.getInstance().registerVipCallback(callback);
    }

    /**
     * Returns the facade's map as is; this method makes no copy, so callers share whatever the
     * facade holds.
     */
    public static Map<String, Map<String, String>> getProductInfoMap() {
        return SdkFacade.getInstance().getGoodsInfo();
    }

    /**
     * Each of these markers sends a fixed event name with an empty parameter map, so it carries
     * nothing beyond the name and whatever the facade adds.
     */
    public static void startLoadingImage() {
        SdkFacade.getInstance().trackEvent("startLoadingImage", new HashMap<String, Object>());
    }

    public static void cdnDownloadStart() {
        SdkFacade.getInstance().trackEvent("cdnDownloadStart", new HashMap<String, Object>());
    }

    public static void cdnDownloadEnd() {
        SdkFacade.getInstance().trackEvent("cdnDownloadEnd", new HashMap<String, Object>());
    }

}
