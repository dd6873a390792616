/*
 * Acts as a process-wide entry point that game code calls for initialization, login, account
 * center, payment, event tracking, feedback and translation. Each call is forwarded to an optional
 * module held by ModuleRegistry, or to SdkDataManager, PaymentManager and CdnStatsTracker. init
 * must run first: it stores the listener and sets up ActivityTracker and ConfigStore, and only in
 * the main process does it go on to load handlers, request server config and choose a store. The
 * login entry points run on the main thread through ThreadUtil. They pick a path from which
 * modules are non-null and from ConfigStore flags, and show the policy screen first when the two
 * policyVersion lookups disagree.
 */
package app.sdk;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.interf.TranslationCallback;
import com.quatetia.sdk.interf.VipCustomerServiceMessageCallback;

import java.util.Map;

public class SdkFacade {

    /**
     * The holder class is initialized by the JVM on the first getInstance call, so the single
     * instance is created lazily and exactly once without explicit locking.
     */
    static class SingletonHolder {
        private static SdkFacade instance = new SdkFacade();
    }

    public static SdkFacade getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns the listener passed to the first init call, or null before init has run.
     */
    public InitializeListener getInitializeListener() {
        return initializeListener;
    }

    private AccountListener accountListener;
    private InitializeListener initializeListener;

    /**
     * Does nothing when no feedback module is registered; the same null-guard pattern is used by
     * openSupport, translate and showCafe.
     */
    public void showFeedback() {
        if (ModuleRegistry.getInstance().getFeedback() != null) {
            ModuleRegistry.getInstance().getFeedback().open();
        }
    }

    public void openSupport() {
        if (ModuleRegistry.getInstance().getVipModule() != null) {
            // A value of "0" selects showFeedback; any other result from ConfigStore selects
            // showFeedbackView.
            if ("0".equals(ConfigStore.get("isOpenFeedback"))) {
                ModuleRegistry.getInstance().getVipModule().showFeedback();
            } else {
                ModuleRegistry.getInstance().getVipModule().showFeedbackView();
            }
        }
    }

    /**
     * The arguments are passed through unchanged; when no translation module exists, the callback
     * is never invoked.
     */
    public void translate(String originText, String originLang, String targetText, TranslationCallback callback) {
        if (ModuleRegistry.getInstance().getTranslation() != null) {
            ModuleRegistry.getInstance().getTranslation().translate(originText, originLang, targetText, callback);
        }
    }

    public void checkPolicy() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Login is shown directly when there is no policy module, when isClosePolicyHtml
                // is "1", or when ConfigStore.get and getOrDefault return equal policyVersion
                // values. Otherwise the policy screen is shown instead.
                if (ModuleRegistry.getInstance().getPolicy() == null || "1".equals(ConfigStore.get("isClosePolicyHtml")) || ConfigStore.get("policyVersion").equals(ConfigStore.getOrDefault("policyVersion", null))) {

                    // The custom login module takes priority over the auto login module; if both
                    // are absent, nothing is shown.
                    if (ModuleRegistry.getInstance().getCustomLoginModule() != null) {
                        ModuleRegistry.getInstance().getCustomLoginModule().showLogin();
                    } else if (ModuleRegistry.getInstance().getAutoLoginModule() != null) {


                        ModuleRegistry.getInstance().getAutoLoginModule().showAccountCenter();
                    }
                } else {

                    // An empty anonymous Marker is set on the policy module before every show call
                    // in this class.
                    ModuleRegistry.getInstance().getPolicy().setMarker(new Marker(){});
                    ModuleRegistry.getInstance().getPolicy().show();
                }
            }
        });
    }

    /**
     * Checks modules in a fixed order: auto login, then custom login, then session. With only a
     * session module, the result is its isEmailBound value, and with none of the three it is
     * false.
     */
    public boolean isLoggedIn() {
        if (ModuleRegistry.getInstance().getAutoLoginModule() != null) {
            return ModuleRegistry.getInstance().getAutoLoginModule().isLoggedIn();
        } else if (ModuleRegistry.getInstance().getCustomLoginModule() != null) {
            return ModuleRegistry.getInstance().getCustomLoginModule().isLoggedIn();
        } else if (ModuleRegistry.getInstance().getSession() != null) {
            return ModuleRegistry.getInstance().getSession().isEmailBound();
        }
        return false;
    }

    /**
     * The callback is held by SdkDataManager, not by this facade.
     */
    public void registerVipCallback(VipCustomerServiceMessageCallback callback) {
        SdkDataManager.getInstance().setVipCallback(callback);
    }

    /**
     * init calls PaymentManager.chooseStore only in the main process, so the pay module used here
     * depends on init having reached that step.
     */
    public Map<String, Map<String, String>> getGoodsInfo() {
        return PaymentManager.getInstance().getPayModule().getProductInfos();
    }

    /**
     * elapsedRealtime of the previous loginThrottled call, whether or not that call was accepted;
     * 0 means the method has not been called yet.
     */
    private long lastLoginTime = 0L;

    /**
     * Volatile so that the flag set by one thread's init is visible to other threads that call
     * init.
     */
    private volatile boolean initialized;

    private SdkFacade() {
    }

    public void init(Application application, final String clientId, InitializeListener initializeListener) {
        // Later calls return here even if the first call stopped early in a non-main process, and
        // the stored listener is not replaced.
        if (this.initialized) {
            return;
        }
        Log.i("Quatetia", "init start");
        // The flag is set before any setup step, so an exception thrown later in this method still
        // makes subsequent calls return early.
        this.initialized = true;
        this.initializeListener = initializeListener;
        ActivityTracker.register(application);
        ConfigStore.init(application.getApplicationContext());
        // This handler is loaded in every process; the handlers in registerHandlers load only
        // after the main-process check below.
        HandlerLoader.load("com.quatetia.qiyu.QiYuHandler");

        // If the process check throws, the exception is printed and init continues as though this
        // were the main process. A non-main process returns without calling onInitializeSuccess.
        try {
            if (!ProcessUtils.isMainProcess(application)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 启动各个模块
        registerHandlers();
        Log.i("Quatetia", "ipc");
        // The clientId argument is stored as the channel.
        SdkDataManager.getInstance().setChannel(clientId);
        TrackingManager.initSdk(application);
        SdkDataManager.getInstance().requestServerConfig();
        // The install referrer is not fetched when the package name contains "huawei".
        if (!application.getPackageName().contains("huawei")) {
            ExtraInitializer.fetchInstallReferrer(application.getApplicationContext());
        }
        PaymentManager.getInstance().chooseStore();
        SdkDataManager.getInstance().trackSdkLoginLoading();
        // Called on the caller's thread once every step above has returned.
        if (initializeListener != null) {
            initializeListener.onInitializeSuccess();
        }
    }

    /**
     * Each class name is passed to HandlerLoader.load in this fixed order; this runs only from
     * init in the main process.
     */
    private void registerHandlers() {
        HandlerLoader.load("com.quatetia.ui.LoginDialogHandler");
        HandlerLoader.load("com.quatetia.fb_login.FbLoginHandler");
        HandlerLoader.load("com.quatetia.vip.VipHandler");
        HandlerLoader.load("com.quatetia.netanalysis.NetAnalysisHandler");
        HandlerLoader.load("com.quatetia.google_login.GLoginHandler");
        HandlerLoader.load("com.quatetia.naver.NaverHandler");
        HandlerLoader.load("com.quatetia.gpay.GpHandler");
        HandlerLoader.load("com.quatetia.firebase.FirebaseHandler");
        HandlerLoader.load("com.quatetia.onestore.OnestoreHandler");
        HandlerLoader.load("com.quatetia.wallet.WalletHandler");
        HandlerLoader.load("com.quatetia.kefu.FeedbackHandler");
        HandlerLoader.load("com.quatetia.hw.login.HwLoginHandler");
        HandlerLoader.load("com.quatetia.hw.pay.HwPayHandler");
        HandlerLoader.load("com.quatetia.translation.TranslationHandler");
        HandlerLoader.load("com.quatetia.privacy.PrivacyHandler");
        HandlerLoader.load("com.quatetia.oppo.OppoHandler");
        HandlerLoader.load("com.quatetia.line.LineHandler");
        HandlerLoader.load("com.quatetia.twitter.TwitterHandler");
        HandlerLoader.load("com.quatetia.leadcode.LeadcodeHandler");
        HandlerLoader.load("com.quatetia.jpolicy.JPolicyHandler");
        HandlerLoader.load("com.quatetia.fbmsg.FbMsgHandler");
        HandlerLoader.load("com.quatetia.samsung.SamsungHandler");
        HandlerLoader.load("com.quatetia.emulator.EmulatorHandler");
        HandlerLoader.load("com.quatetia.inputmap.InputMappingHandler");
        HandlerLoader.load("com.quatetia.gamelogin.GameLoginHandler");
        HandlerLoader.load("com.quatetia.vietnam.VietnamHandle");
        HandlerLoader.load("com.quatetia.kr_account.KrAccountHandler");
        HandlerLoader.load("com.quatetia.wordsmasking.WordsMasking");
        HandlerLoader.load("com.quatetia.marquee.MarqueeHelper");
        HandlerLoader.load("com.quatetia.ui_jp.UiJpHandler");
        HandlerLoader.load("com.quatetia.kakao.QuatetiaKKShare");
        HandlerLoader.load("com.quatetia.cui.CustomUIHandler");
        HandlerLoader.load("com.quatetia.qoo.QooLoginHandler");
    }

    public AccountListener getAccountListener() {
        return this.accountListener;
    }

    public void setAccountListener(AccountListener accountListener) {
        this.accountListener = accountListener;
    }

    /**
     * The listener is stored only in the main process. If the check throws NameNotFoundException,
     * the listener is still stored, and the context comes from ActivityTracker, which init
     * registers.
     */
    public void setPaymentListener(PaymentListener paymentListener) {
        try {
            if (!ProcessUtils.isMainProcess(ActivityTracker.getContext()))
                return;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PaymentManager.getInstance().setPaymentListener(paymentListener);
    }

    /**
     * trackEvent goes to SdkDataManager.trackEvent, while reportEvent goes to
     * SdkDataManager.postEvent.
     */
    public void trackEvent(String event, Map<String, Object> params) {
        SdkDataManager.getInstance().trackEvent(event, params);
    }

    public void reportEvent(String event, Map<String, Object> params) {
        SdkDataManager.getInstance().postEvent(event, params);
    }

    /**
     * The bind module receives the activity that ActivityTracker reports as current.
     */
    public void showCafe() {
        if (ModuleRegistry.getInstance().getBind() != null)
            ModuleRegistry.getInstance().getBind().bind(ActivityTracker.getCurrentActivity());
    }

    public void loginThrottled() {
        long now = SystemClock.elapsedRealtime();
        if (this.lastLoginTime == 0L || now - this.lastLoginTime >= 1000L) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // When an account module exists and krAccountCenterEnable is "1", this branch
                    // handles the request completely and the policy module is never consulted.
                    if (ModuleRegistry.getInstance().getAccountModule() != null && "1".equals(ConfigStore.get("krAccountCenterEnable"))) {
                        // When the policyVersion lookups differ, the login view is deferred to the
                        // callback given to dispatchCancel. That callback writes the get value
                        // back through put before showing the session view.
                        if (!ConfigStore.get("policyVersion").equals(ConfigStore.getOrDefault("policyVersion", null))) {
                            ModuleRegistry.getInstance().getAccountModule().dispatchCancel(new TaskCallback() {
                                @Override
                                public void run() {
                                    if (ModuleRegistry.getInstance().getSession() != null) {
                                        ConfigStore.put("policyVersion", ConfigStore.get("policyVersion"));
                                        ModuleRegistry.getInstance().getSession().show(false, false);
                                    } else {
                                        ErrorLogger.logError("Miss Login Module, Please Check again or use autoLogin()");
                                    }
                                }
                            });
                        } else if (ModuleRegistry.getInstance().getSession() != null) {
                            DebugLog.log("Show login view");
                            ModuleRegistry.getInstance().getSession().show(false, false);
                        } else {
                            ErrorLogger.logError("Miss Login Module, Please Check again or use autoLogin()");
                        }
                        return;
                    }

                    // This is the same policy test as in checkPolicy, negated: the policy screen
                    // is shown and the login view is not shown on this call.
                    if (ModuleRegistry.getInstance().getPolicy() != null && !"1".equals(ConfigStore.get("isClosePolicyHtml")) && !ConfigStore.get("policyVersion").equals(ConfigStore.getOrDefault("policyVersion", null))) {
                        ModuleRegistry.getInstance().getPolicy().setMarker(new Marker() {});
                        ModuleRegistry.getInstance().getPolicy().show();
                        return;
                    }
                    // loginThrottled shows the session view with (false, false), whereas
                    // openAccountCenter uses (true, true).
                    if (ModuleRegistry.getInstance().getSession() != null) {
                        ModuleRegistry.getInstance().getSession().show(false, false);
                        DebugLog.log("Show login view");
                    } else {
                        ErrorLogger.logError("Miss Login Module, Please Check again or use autoLogin()");
                    }
                }
            });
        }
        this.lastLoginTime = now;
    }

    public void openAccountCenter() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Priority is custom login, then auto login, then session; an error is logged only
                // when all three are absent.
                if (ModuleRegistry.getInstance().getCustomLoginModule() != null) {
                    ModuleRegistry.getInstance().getCustomLoginModule().openAccount();
                } else if (ModuleRegistry.getInstance().getAutoLoginModule() != null) {
                    ModuleRegistry.getInstance().getAutoLoginModule().openAccountCenter();
                } else if (ModuleRegistry.getInstance().getSession() != null) {
                    ModuleRegistry.getInstance().getSession().show(true, true);
                } else {
                    ErrorLogger.logError("Miss Login Module, Please Check again");
                }
            }
        });
    }

    /**
     * Unlike loginThrottled, this method checks the custom login module before the policy gate, so
     * a custom module logs in without the policy screen.
     */
    public void autoLogin() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (ModuleRegistry.getInstance().getAccountModule() != null && "1".equals(ConfigStore.get("krAccountCenterEnable"))) {
                    // This mirrors loginThrottled, except that the dispatchCancel callback calls
                    // the auto login module instead of the session.
                    if (!ConfigStore.get("policyVersion").equals(ConfigStore.getOrDefault("policyVersion", null))) {
                        ModuleRegistry.getInstance().getAccountModule().dispatchCancel(new TaskCallback() {
                            @Override
                            public void run() {
                                if (ModuleRegistry.getInstance().getAutoLoginModule() != null) {
                                    ConfigStore.put("policyVersion", ConfigStore.get("policyVersion"));
                                    ModuleRegistry.getInstance().getAutoLoginModule().login();
                                } else {
                                    ErrorLogger.logError("Miss Auto Login Module, Please Check again or use showLoginView()");
                                }
                            }
                        });
                    } else if (ModuleRegistry.getInstance().getAutoLoginModule() != null) {
                        DebugLog.log("Show login view");
                        ModuleRegistry.getInstance().getAutoLoginModule().login();
                    } else {
                        ErrorLogger.logError("Miss Auto Login Module, Please Check again or use showLoginView()");
                    }
                    return;
                }
                if (ModuleRegistry.getInstance().getCustomLoginModule() != null) {
                    ModuleRegistry.getInstance().getCustomLoginModule().autoLogin();
                    return;
                }
                // The policy gate applies only when there is no custom login module; once
                // accepted, a later call reaches the auto login step below.
                if (ModuleRegistry.getInstance().getPolicy() != null && !"1".equals(ConfigStore.get("isClosePolicyHtml")) && !ConfigStore.get("policyVersion").equals(ConfigStore.getOrDefault("policyVersion", null))) {
                    ModuleRegistry.getInstance().getPolicy().setMarker(new Marker() {});
                    ModuleRegistry.getInstance().getPolicy().show();
                    return;
                }
                if (ModuleRegistry.getInstance().getAutoLoginModule() != null) {
                    ModuleRegistry.getInstance().getAutoLoginModule().login();
                    DebugLog.log("Show login view");
                } else {
                    ErrorLogger.logError("Miss Auto Login Module, Please Check again or use showLoginView()");
                }
            }
        });
    }

    public void logout() {
        // The current user is cleared before the listener is told, so the listener sees the
        // logged-out state. The VIP module is logged out last.
        SdkDataManager.getInstance().setCurrentUser(null);
        if (this.accountListener != null) {
            this.accountListener.didLogout();
        }
        if (ModuleRegistry.getInstance().getVipModule() != null) {
            ModuleRegistry.getInstance().getVipModule().logout();
        }
    }

    public void selectServer(String serverId, String serverName) {
        SdkDataManager.getInstance().selectServer(serverId, serverName);
    }

    public void createRole(String roleId, String roleName) {
        SdkDataManager.getInstance().createRole(roleId, roleName);
    }

    public void enterGame(String roleId, String roleName, int level) {
        // The VIP module receives the level before SdkDataManager records the game entry.
        if (ModuleRegistry.getInstance().getVipModule() != null) {
            ModuleRegistry.getInstance().getVipModule().setLevel(level);
        }
        SdkDataManager.getInstance().enterGame(roleId, roleName, level);
    }

    public void trackResourceLoading(String name, String version, long size, long current, float speed) {
        // All loading figures are forwarded unchanged; this class does no unit conversion or
        // validation.
        CdnStatsTracker.report(name, version, size, current, speed);
    }

    public void trackResourceLoadError(String message) {
        CdnStatsTracker.reportError(message);
    }

    public void roleLevelUp(int level) {
        SdkDataManager.getInstance().trackRoleLevelUp(level);
    }

    public void pay(PaymentParam paymentParam) {
        PaymentManager.getInstance().pay(paymentParam);
    }

    public void consumePreRegister() {
        PreRegisterModule preRegister = ModuleRegistry.getInstance().getPreRegisterModule();
        // When there is no pre-register module, this only writes a debug log; the reward is
        // consumed only if the module exists.
        if (preRegister == null) {
            DebugLog.log("消费预注册接口仅运行谷歌支付情况下调用");
        } else {
            preRegister.consumeReward();
        }
    }

    public void setOdmCallback(OdmServiceCallback callback) {
        // The callback is stored in SdkDataManager; startOdmService then asks SdkDataManager to
        // load the service.
        SdkDataManager.getInstance().setOdmCallback(callback);
    }

    public void startOdmService() {
        SdkDataManager.getInstance().loadOdmService();
    }
}
