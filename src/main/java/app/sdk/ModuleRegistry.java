package app.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The modules of the SDK: each handler loaded by HandlerLoader registers itself here from its static block,
 * and SdkFacade, SdkDataManager, PaymentManager and the UI read them back. A module this app does not ship
 * is null.
 */
public class ModuleRegistry {

    /** The VIP / customer-service module. */
    public interface VipModule {
        void showFeedback();

        void showFeedbackView();

        void logout();

        void setLevel(int level);
    }

    public interface FeedbackModule {
        void open();
    }

    public interface PolicyModule {
        void setMarker(Marker marker);

        void show();
    }

    /** A login UI of its own. */
    public interface CustomLoginModule {
        void showLogin();

        boolean isLoggedIn();

        void openAccount();

        void autoLogin();
    }

    /** The auto-login module. */
    public interface AutoLoginModule {
        void showAccountCenter();

        boolean isLoggedIn();

        void openAccountCenter();

        void login();
    }

    public interface BindModule {
        void bind(Activity activity);
    }

    public interface ThirdLoginModule {
        void login(Activity activity, DataCallback callback);
    }

    public interface CustomerServiceModule {
        void show();
    }

    /** A module found by name (getModule): a payment channel (PaymentApi) or a login provider (ActivityHooks). */
    public interface NamedModule {
        /** A login provider's sign-in; a payment channel has none. */
        default void login(Activity activity, DataCallback callback) {
        }
    }

    private static final ModuleRegistry instance = new ModuleRegistry();

    private final List<SdkStateListener> stateListeners = new ArrayList<>();
    private final List<ActivityLifecycleListener> lifecycleListeners = new ArrayList<>();
    private final Map<String, ActivityHooks> activityHooks = new HashMap<>();
    private final Map<String, PaymentApi> paymentChannels = new HashMap<>();
    private StatEventListener statListener;
    private DialogHandler session;
    private TaskDispatcher dispatcher;
    private PreRegisterModule preRegister;
    private FloatListener floatListener;
    private VipModule vip;

    public static ModuleRegistry getInstance() {
        return instance;
    }

    public synchronized void addStateListener(SdkStateListener listener) {
        stateListeners.add(listener);
    }

    public void addStatEventListener(StatEventListener listener) {
        statListener = listener;
    }

    public void register(DialogHandler handler) {
        session = handler;
    }

    public synchronized void register(String action, ActivityHooks hooks) {
        activityHooks.put(action, hooks);
    }

    public void registerDispatcher(TaskDispatcher taskDispatcher) {
        dispatcher = taskDispatcher;
    }

    public synchronized void addPaymentChannel(String name, PaymentApi channel) {
        paymentChannels.put(name, channel);
    }

    public void addPreRegisterModule(PreRegisterModule module) {
        preRegister = module;
    }

    public synchronized void addLifecycleListener(ActivityLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public void addFloatListener(FloatListener listener) {
        floatListener = listener;
    }

    /** The server config has arrived: the modules start their work. */
    public void initModules() {
        for (SdkStateListener listener : listeners()) {
            listener.onConfigReady();
        }
    }

    /** A user has logged in. */
    public void notifyLogin() {
        for (SdkStateListener listener : listeners()) {
            listener.onLoggedIn();
        }
    }

    private synchronized List<SdkStateListener> listeners() {
        return new ArrayList<>(stateListeners);
    }

    public synchronized List<ActivityLifecycleListener> getLifecycleListeners() {
        return new ArrayList<>(lifecycleListeners);
    }

    public synchronized Map<String, ActivityHooks> getActivityHooks() {
        return new HashMap<>(activityHooks);
    }

    public synchronized ActivityHooks getHooks(String action) {
        return activityHooks.get(action);
    }

    public synchronized NamedModule getModule(String name) {
        return activityHooks.containsKey(name) ? activityHooks.get(name) : paymentChannels.get(name);
    }

    public StatEventListener getStatListener() {
        return statListener;
    }

    public DialogHandler getSession() {
        return session;
    }

    /** The account module (kr_account): its account panel, and the terms it shows before a login. */
    public TaskDispatcher getAccountModule() {
        return dispatcher;
    }

    public PreRegisterModule getPreRegisterModule() {
        return preRegister;
    }

    public FloatListener getFloatListener() {
        return floatListener;
    }

    public FloatListener getGoogleWebModule() {
        return floatListener;
    }

    public void registerVip(VipModule module) {
        vip = module;
    }

    public VipModule getVipModule() {
        return vip;
    }

    // Modules whose handlers this app does not ship (kefu, translation, privacy, naver, qiyu...): nothing registers them.

    public FeedbackModule getFeedback() {
        return null;
    }

    public TranslateService getTranslation() {
        return null;
    }

    public PolicyModule getPolicy() {
        return null;
    }

    public CustomLoginModule getCustomLoginModule() {
        return null;
    }

    public AutoLoginModule getAutoLoginModule() {
        return null;
    }

    public BindModule getBind() {
        return null;
    }

    public Module getOdmModule() {
        return null;
    }

    public ThirdLoginModule getNaverModule() {
        return null;
    }

    public CustomerServiceModule getCustomerServiceModule() {
        return null;
    }

    public Object getDialog() {
        return null;
    }

    public Object getGamotaModule() {
        return null;
    }
}
