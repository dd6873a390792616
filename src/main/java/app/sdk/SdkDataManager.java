/*
 * Keeps one process-wide record of the logged-in user, the chosen server and the chosen role, and
 * sends game lifecycle events to analytics, the server and registered modules. Login and bind
 * results pass through setCurrentUser, which saves the user as JSON and copies its account id and
 * token into SdkSessionState. The same instance is the HttpCallback for most of its own requests.
 * onResponse branches on the request's event name to store the install flag, the ipc
 * configuration, the pay mode or the odm URL. The ipc response starts module initialisation on the
 * main thread and sets trackingEnabled, which gates trackReport.
 */
package app.sdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.quatetia.sdk.interf.VipCustomerServiceMessageCallback;
import com.quatetia.sdk.network.HttpRequest;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkDataManager implements HttpCallback {

	/**
	 * These fields start as empty strings, so the getters return "" until selectServer, createRole
	 * or enterGame assign them.
	 */
	private String channel = "";
	private String serverId = "";
	private String serverName = "";
	private String roleId = "";
	private String roleName = "";
	private int roleLevel;
	/**
	 * Holds the user in memory and is null until setCurrentUser runs; loadLastUser falls back to
	 * the saved copy when this is null.
	 */
	private SdkUser currentUser;
	/**
	 * The instance is a singleton, so this value is fixed for the process; reportIfEnabled adds it
	 * to every report as trackReportExtra, so reports from one run share it.
	 */
	private final String sessionId = UUID.randomUUID().toString();
	/**
	 * Turns true only when the ipc json has isTrackingReport == 1, and it gates only trackReport;
	 * the calls to reportIfEnabled in onResponse and onError pass true directly.
	 */
	private boolean trackingEnabled = false;
	/**
	 * Stops requestServerConfig from starting a second ipc request while one is pending; each ipc
	 * branch of onResponse and onError clears it.
	 */
	private boolean ipcRequesting = false;
	private VipCustomerServiceMessageCallback vipCallback;
	private OdmServiceCallback odmCallback;

	private SdkDataManager() {
	}

	/**
	 * Holder idiom: the JVM initialises InstanceHolder on the first getInstance call, so the
	 * singleton is created lazily and only once.
	 */
	static class InstanceHolder {
		private static final SdkDataManager instance = new SdkDataManager();
	}

	public static SdkDataManager getInstance() {
		return InstanceHolder.instance;
	}

	public VipCustomerServiceMessageCallback getVipCallback() {
		return vipCallback;
	}

	public void setVipCallback(VipCustomerServiceMessageCallback callback) {
		this.vipCallback = callback;
	}

	public void setOdmCallback(OdmServiceCallback callback) {
		this.odmCallback = callback;
	}

	/**
	 * The account id is read and passed to the listener before logout runs. Afterwards a
	 * registered odm module handles the follow-up; without one, login starts again through
	 * loginThrottled.
	 */
	public void handleAccountDeleted() {
		SdkFacade.getInstance().getAccountListener().didAccountDeleted(getAccountId());
		SdkFacade.getInstance().logout();

		Module odmModule = ModuleRegistry.getInstance().getOdmModule();
		if (odmModule != null)
			odmModule.onAccountDeleted();
		else
			SdkFacade.getInstance().loginThrottled();
	}

	/**
	 * Writes "" rather than removing the key; loadLastUser treats an empty value as no saved user.
	 */
	public void clearLastUser() {
		ConfigStore.put("lastLoginUser", "");
	}

	/**
	 * Returns the in-memory user first, otherwise parses the saved JSON. Returns null when nothing
	 * is saved, the value is empty, or the JSON is malformed. The parsed user is not stored in
	 * currentUser, so each call parses again.
	 */
	public SdkUser loadLastUser() {
		if (currentUser != null)
			return currentUser;

		String userInfo = ConfigStore.read("lastLoginUser", null);
		DebugLog.log("last user info " + (TextUtils.isEmpty(userInfo) ? "empty" : "present"));
		if (!TextUtils.isEmpty(userInfo)) {
			try {
				return new SdkUser(new JSONObject(userInfo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public SdkUser getUser() {
		return currentUser;
	}

	/**
	 * A null user clears the saved JSON but leaves SdkSessionState.accountId and token at their
	 * previous values.
	 */
	public void setCurrentUser(SdkUser user) {
		currentUser = user;

		if (user != null) {
			ConfigStore.put("lastLoginUser", user.toJSONString());

			SdkSessionState.accountId = user.getAccountId();
			SdkSessionState.token = user.getToken();
		} else {
			clearLastUser();
		}

	}

	public void setChannel(String channel) {
		this.channel = channel;
		SdkSessionState.appId = channel;
	}

	/**
	 * Returns "" instead of null when no user is set.
	 */
	public String getAccountId() {
		return currentUser == null ? "" : currentUser.getAccountId();
	}

	public void startTrackingInit() {
		// flag is stored once the install has been reported successfully
		if (ConfigStore.read("kksdalsdjfqlwerwqerqrw", false)) {
			trackOpen();
		} else {
			HttpRequest request = ApiRequestFactory.trackInstall();
			request.setListener(this);
			request.start();

			Map<String, Object> params = new HashMap<>(1);
			params.put("event_first_open", "event_first_open");
			trackEvent("event_first_open", params);
		}
	}

		/**
		 * Uses this instance as listener, so the response goes through onResponse, which acts only
		 * on the event names it checks.
		 */
		public void trackOpen() {
			HttpRequest request = ApiRequestFactory.trackOpen();
			request.setListener(this);
			request.start();
		}
		/**
		 * Called from createRole, so it fires on each role creation.
		 */
		public void trackSdkLoginLoading() {
				Map<String, Object> params = new HashMap<>(1);
				params.put("first_SdkLoginLoading", "first_SdkLoginLoading");
				trackEvent("first_SdkLoginLoading", params);
		}

		/**
		 * The user is saved first, so getUser and getAccountId already return the new account when
		 * the listener and the modules are notified.
		 */
		public void handleLoginSuccess(JSONObject object) {
		DebugLog.log("DataManager handleLoginSuccess");
		SdkUser user = new SdkUser(object);

		setCurrentUser(user);
		LoginStats.getInstance().recordLogin();
		SdkFacade.getInstance().getAccountListener().didLoginSuccess(user.getAccountId(), user.getToken());
		ModuleRegistry.getInstance().notifyLogin();
	}

	/**
	 * Replaces the current user with the bound account. Unlike login, it does not record login
	 * stats or notify modules.
	 */
	public void handleBindSuccess(JSONObject object) {
		DebugLog.log("DataManager handleBindSuccess");
		SdkUser user = new SdkUser(object);
		setCurrentUser(user);
		SdkFacade.getInstance().getAccountListener().didBindSuccess(user.getAccountId(), user.getToken());
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void trackLogin(SdkUser sdkUser) {
		trackEvent("event_login", TrackingManager.buildParams(sdkUser.getAccountId()));
	}

	public void trackRegister(SdkUser sdkUser) {
		trackEvent("event_register", TrackingManager.buildParams(sdkUser.getAccountId()));
	}
	
	/**
	 * Clears the stored OdmServiceUrl once the request has started, so loadOdmService fetches a
	 * fresh URL until a get-url response stores one.
	 */
	public void requestServerConfig() {
		if (ipcRequesting) {
			return;
		}

		ipcRequesting = true;
		HttpRequest request = ApiRequestFactory.ipc();
		request.setListener(this);
		request.start();
		ConfigStore.put("OdmServiceUrl", "");
	}

	/**
	 * On a null json it reports failure and returns before modules initialise. Otherwise it saves
	 * the raw json, initialises modules, reports a conversion only when both adwid and adwlabel
	 * are non-empty, and sets up TrackingManager with trType defaulting to "af". It signals
	 * success last.
	 */
	private void handleIpcResponse(JSONObject json) {
		if (json == null) {
			Log.e("QuatetiaLog", "IPC return null json");
			if (SdkFacade.getInstance().getInitializeListener() != null) {
				SdkFacade.getInstance().getInitializeListener().onInitializeFailure("IPC return null json");
			}
			return;
		}

		ConfigStore.put("agqrasldfserwe", json.toString());
		try {
			ThreadUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					ModuleRegistry.getInstance().initModules();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		String adwid = json.optString("adwid");
		String adwLabel = json.optString("adwlabel");
		if (!TextUtils.isEmpty(adwid) && !TextUtils.isEmpty(adwLabel)) {
			AdWordsConversionReporter.reportWithConversionId(ActivityTracker.getApplication().getApplicationContext(),
				adwid, adwLabel, "0", true);
		}

		String trType = json.optString("trType", "af");
		String trAppId = json.optString("trAppId");
		TrackingManager.setup(ActivityTracker.getApplication(), trType, trAppId);

		if (SdkFacade.getInstance().getInitializeListener() != null) {
			SdkFacade.getInstance().getInitializeListener().onInitializeSuccess();
		}
	}

	/**
	 * The trackServer request is started with no listener, so its response is not handled here.
	 */
	public void selectServer(String serverId, String serverName) {
		this.serverId = serverId;
		this.serverName = serverName;

		SdkSessionState.serverId = serverId;
		SdkSessionState.serverName = serverName;

		trackEvent("event_selectServer", TrackingManager.buildParams(serverId, serverName));

		ApiRequestFactory.trackServer().start();
	}

	/**
	 * The event uses serverId and serverName from an earlier selectServer call, so it carries ""
	 * if no server was selected.
	 */
	public void createRole(String roleId, String roleName) {
		this.roleId = roleId;
		this.roleName = roleName;
		SdkSessionState.roleId = roleId;
		SdkSessionState.roleName = roleName;

		trackEvent("event_createRole", TrackingManager.buildParams(serverId, serverName, roleId, roleName));
		ApiRequestFactory.trackRole().start();
		trackSdkLoginLoading();
	}

	/**
	 * Also requests the odm URL and starts trackOpenServer, whose response sets the pay mode in
	 * onResponse.
	 */
	public void enterGame(String roleId, String roleName, int level) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = level;
		SdkSessionState.roleId = roleId;
		SdkSessionState.roleName = roleName;

		trackEvent("event_enterGame", TrackingManager.buildParams(roleId, roleName, level, serverId, serverName));

		requestOdmUrl();

		HttpRequest request = ApiRequestFactory.trackOpenServer(level);
		request.setListener(this);
		request.start();
	}

	/**
	 * Sends the event to TrackingManager, the server, the stat listener and every non-null
	 * activity hook. params must not be null. Each value becomes a String through String.valueOf,
	 * so null becomes "null" and 5 becomes "5". The hooks also receive the bundle.
	 */
	public void trackEvent(String event, Map<String, Object> params) {
		TrackingManager.trackEvent(event, params);
		ApiRequestFactory.trackCustomerEvent(event, params).start();

		StatEventListener statListener = ModuleRegistry.getInstance().getStatListener();
		Bundle bundle = new Bundle();
		for (String key : params.keySet()) {
			bundle.putString(key, String.valueOf(params.get(key)));
		}

		if (null != statListener) {
			statListener.reportEvent(event, bundle);
		}

		Map<String, ActivityHooks> activityHooksMap = ModuleRegistry.getInstance().getActivityHooks();
		if (null != activityHooksMap) {
			for (String key : activityHooksMap.keySet()) {
				if (null != activityHooksMap.get(key)) {
					activityHooksMap.get(key).onLogEvent(event, bundle);
				}
			}
		}
	}

	/**
	 * Sends only the server-side event; analytics, the stat listener and the hooks are not called.
	 */
	public void postEvent(String event, Map<String, Object> params) {
		ApiRequestFactory.trackCustomerEventCp(event, params).start();
	}

	public void trackReport(String message) {
		reportIfEnabled(message, trackingEnabled, "");
	}

	/**
	 * message is used as the event name and also as both key and value of one param, and log goes
	 * into the "message" param. For example, step_ipc_success is sent with message "".
	 */
	private void reportIfEnabled(String message, boolean isEnabled, String log) {
		if (!isEnabled) {
			return;
		}

		Map<String, Object> params = new HashMap<>();
		params.put(message, message);
		params.put("trackReportExtra", sessionId);
		params.put("time", "" + System.currentTimeMillis());
		params.put("message", log);

		ApiRequestFactory.trackCustomerEvent(message, params).start();
	}

	/**
	 * String.valueOf turns 4.99 into "4.99" and 5.0 into "5.0". A failing stat listener is caught
	 * here and not passed on. Activity hooks do not see purchases, since trackEvent is not used.
	 */
	public void trackPurchase(double money, String cuurencyType) {
		TrackingManager.trackPurchase(money, cuurencyType);

		ApiRequestFactory.trackCustomerEvent("event_purchase", TrackingManager.buildParams(String.valueOf(money), cuurencyType)).start();

		try {
			StatEventListener statListener = ModuleRegistry.getInstance().getStatListener();
			if (null != statListener) {
				statListener.reportValue(money, cuurencyType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void trackRoleLevelUp(int level) {
		this.roleLevel = level;
		Map<String, Object> params = TrackingManager.buildParams(serverId, serverName, roleId, roleName, level);

		trackEvent("event_roleLevelUpgrade", params);

		Bundle bundle = new Bundle();
		bundle.putString("serverId", serverId);
		bundle.putString("serverName", serverName);
		bundle.putString("roleId", roleId);
		bundle.putString("roleName", roleName);
		bundle.putInt("level", level);

		// A list stored under level-event-list replaces the default. An empty value selects the
		// default list below.
		String levels = ConfigStore.get("level-event-list");
		if (TextUtils.isEmpty(levels)) {
			levels = "L10/L20/L25/L30/L40/L42/L60/L70/L80/L90/L100/L110/L120/L130/L135/L140/L150/L300/L400/L450/L500/";
		}

		// The trailing slash matters: level 42 looks for "L42/" and fires event_roleLevel42, while
		// level 1 looks for "L1/", which "L10/" does not contain. The same params map goes to both
		// trackEvent calls.
		if (levels.contains(String.format("L%s/", level))) {
			String levelEvent = "event_roleLevel" + level;
			trackEvent(levelEvent, params);
		}
	}

	public void requestOdmUrl() {
		HttpRequest request = ApiRequestFactory.getUrl("odm");
		request.setListener(this);
		request.start();
	}

	/**
	 * The close listener refreshes the odm URL each time the dialog closes. A cached URL is shown
	 * at once on the main thread. Otherwise a one-off request with its own callback shows
	 * data.url. A missing data or url field shows the network-error toast, and request errors are
	 * ignored. The fetched URL is not stored here.
	 */
	public void loadOdmService() {
		final String url = ConfigStore.read("OdmServiceUrl");

		WebDialog.setCloseListener(new WebDialog.CloseListener() {
			@Override
			public void onClose() {
				DebugLog.log("Odm callback");
				requestOdmUrl();
			}
		});

		if (url == null || url.isEmpty()) {
			HttpRequest request = ApiRequestFactory.getUrl("odm");
			request.setListener(new HttpCallback() {
				@Override
				public void onResponse(HttpRequest httpRequest, JSONObject object) {
					try {
						final String url = object.getJSONObject("data").getString("url");
						// An empty url shows nothing.
						if (!url.isEmpty()) {
							ThreadUtil.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									WebDialog.show(ActivityTracker.getCurrentActivity(), url);
								}
							});
						}
					} catch (JSONException e) {
						ThreadUtil.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ActivityTracker.getContext(), ResourceUtil.getStringId(ActivityTracker.getContext(), "quatetia_network_error"), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

				@Override
				public void onStart(HttpRequest httpRequest) {

				}

				@Override
				public void onError(HttpRequest httpRequest, Exception e) {

				}
			});
			request.start();
		} else {
			ThreadUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					WebDialog.show(ActivityTracker.getCurrentActivity(), url);
				}
			});
		}
	}

	@Override
	public void onStart(HttpRequest request) {
	}

	@Override
	public void onResponse(HttpRequest request, JSONObject response) {
		// optInt gives 0 when resultCode is missing, so that case takes the failure path, which
		// handles only ipc.
		int resultCode = response.optInt("resultCode");
		if (resultCode == 200) {
			if (request.getEvent().equals("tracking-install")) {
				ConfigStore.put("kksdalsdjfqlwerwqerqrw", true);
			} else if (request.getEvent().equals("ipc")) {
				JSONObject data = response.optJSONObject("data");

				if (data != null) {
					// json may be null here. The config values below are stored anyway, and
					// handleIpcResponse then reports the failure.
					JSONObject json = data.optJSONObject("json");


					// optString returns "" for missing keys, so an absent value overwrites the
					// stored one with "".
					ConfigStore.put("uploadUrl", data.optString("upload_url"));
					ConfigStore.put("adsadas123123", data.optString("net_analysis"));
					ConfigStore.put("sadhakjdhaskjdh1232143", data.optString("waitCheckIps"));

					ConfigStore.put("CSAMessageReport",data.optString("CSAMessageReport"));
					ConfigStore.put("CSAMessageWord",data.optString("CSAMessageWord"));
					ConfigStore.put("CSAMessageUnreadCount",data.optString("CSAMessageUnreadCount"));
					ConfigStore.put("CSAMessageUnreadCount",data.optString("CSAMessageUnreadCount"));
					ConfigStore.put("CSAOnline",data.optString("CSAOnline"));
					ConfigStore.put("CSAOnlineUploadImg",data.optString("CSAOnlineUploadImg"));
					ConfigStore.put("vipClubUrl",data.optString("vipClubUrl"));

					handleIpcResponse(json);

					// This runs after handleIpcResponse has signalled success, so trackReport
					// calls made from that success callback still see the previous value.
					trackingEnabled = json != null && json.optInt("isTrackingReport", 0) == 1;
				} else {
					handleIpcResponse(null);
				}

				ipcRequesting = false;
				// Sent with true, so it is reported whatever trackingEnabled is.
				if (data != null && data.optJSONObject("json") != null) {
					reportIfEnabled("step_ipc_success", true, "");
				}
			} else if (request.getEvent().equals("tracking-open-server")) {
				try {
					// A missing data object throws inside the try and is caught, leaving the pay
					// mode unchanged; a missing type gives 0.
					int payMode = response.optJSONObject("data").optInt("type");
					PaymentManager.getInstance().setPayMode(payMode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (request.getEvent().equals("get-url")) {
				if (response.optJSONObject("data") != null) {
					String url = response.optJSONObject("data").optString("url");
					String bindEmail = response.optJSONObject("data").optString("bind_email");
					String bindPhone = response.optJSONObject("data").optString("bind_phone");
					if (!url.isEmpty()) {
						ConfigStore.put("OdmServiceUrl", url);
					}
					// Passes true unless both bind_email and bind_phone are non-empty; for
					// example, an email with an empty phone gives true.
					if (odmCallback != null)
						odmCallback.odmHandleBlock(!(!bindEmail.isEmpty() && !bindPhone.isEmpty()));

				}
			}
		} else {
			// Clearing the flag lets requestServerConfig try again. A code of 500 is reported as
			// step_ipc_failure_error_500.
			if (request.getEvent().equals("ipc")) {
				ipcRequesting = false;

				if (SdkFacade.getInstance().getInitializeListener() != null) {
					SdkFacade.getInstance().getInitializeListener().onInitializeFailure(response.optString("message"));
				}
				reportIfEnabled("step_ipc_failure_error_" + response.optInt("resultCode"), true, response.optString("message"));
			}
		}
	}

	@Override
	public void onError(HttpRequest request, Exception e) {
		// Only ipc network errors are handled; they clear the flag and report failure in the same
		// way as a non-200 ipc response.
		if (request.getEvent().equals("ipc")) {
			ipcRequesting = false;

			if (SdkFacade.getInstance().getInitializeListener() != null) {
				SdkFacade.getInstance().getInitializeListener().onInitializeFailure(e.getLocalizedMessage());
			}

			reportIfEnabled("step_ipc_failure_network", true, e.getMessage());
		}
	}
}
