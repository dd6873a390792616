/*
 * Checks a server for updated SDK modules, downloads and unpacks them, and forwards system and
 * crash events to a separate background service. onStartCommand may promote the service to the
 * foreground and registers a receiver, then hands the intent to the worker thread, where
 * onHandleIntent picks a path from the "from" extra or the action. Update paths call
 * queryUpdateInfo to build and parse the server's XML list, queue one task per entry on the shared
 * downloader, and block on the downloader's monitor until onTaskFinished removes each task and
 * calls notifyAll. A from == 1 start also runs a chain of configuration checks; each one opens a
 * prompt activity when it fails.
 */
package com.galtenor.assetsonly.base;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Xml;

import com.galtenor.assetsonly.life.LifeCycleUtils;
import com.galtenor.assetsonly.preferences.PreferencesHelper;
import com.galtenor.assetsonly.util.ClassLoaderFactory;
import com.galtenor.assetsonly.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implements the download listener so the downloader reports each finished task back here.
 * onHandleIntent runs on the single worker thread that IntentService provides, so the fields below
 * are set at the start of each intent and read by the helpers it calls.
 */
public class BaseService extends IntentService implements DownloadManager
	.DownloadListener {

	/**
	 * Module manager for the current intent: a fresh instance when from == 4, the shared one
	 * otherwise. It holds the versions, flags and download directory used by every update step.
	 */
	private SdkModuleManager sdkManager;
	/**
	 * Shared downloader; its monitor is also the lock that downloadUpdates waits on and
	 * onTaskFinished notifies.
	 */
	private DownloadManager downloader;
	private BaseUtil baseUtil;
	/**
	 * Set from the startForground extra in onStartCommand and read only there, for logging and the
	 * promotion decision.
	 */
	private boolean foregroundRequested;

	/**
	 * IntentService needs a worker thread name, and the no-argument constructor lets the system
	 * create the service.
	 */
	public BaseService() {
		super("BaseService");
	}

	/**
	 * Returns the largest argument with 0 as the floor, so no arguments or only negative values
	 * give 0; e.g. maxOf(3, 5, 5, 2) gives 5.
	 */
	private int maxOf(int... args) {
		int max = 0;
		if (args != null && args.length > 0) {
			for (int arg : args) {
				if (arg > max)
					max = arg;
			}
		}
		return max;
	}


	/**
	 * Moves the service to the foreground, building the notification through reflection.
	 */
	private void promoteToForeground() {
		// Every call here goes through reflection, so the class still loads where notification
		// channels do not exist; there Class.forName throws and the catch only logs, leaving the
		// service in the background.
		try {
			/* used API 26 API to create a notification channel */
			String channelId = "id";
			int importance = NotificationManager.IMPORTANCE_LOW;
			Class clsNotificationChannel = Class.forName
				("android.app.NotificationChannel");
			Constructor constructor = clsNotificationChannel
				.getDeclaredConstructor(String.class, CharSequence.class,
									   int.class);
			// The channel is registered with the system before a builder refers to it by the same
			// id, because a notification that names an unregistered channel cannot be shown.
			Object notificationChannel = constructor.newInstance(channelId,
				"notification", importance);
			NotificationManager notificationManager =
				(NotificationManager) getSystemService
					(Context.NOTIFICATION_SERVICE);
			Class clsNotificationManager = notificationManager.getClass();
			Method method = clsNotificationManager.getDeclaredMethod
				("createNotificationChannel", clsNotificationChannel);
			method.setAccessible(true);
			method.invoke(notificationManager, notificationChannel);

			Class clsNotificationBuilder = Class.forName("android.app"
				+ ".Notification$Builder");
			Constructor contructorNotificationBuilder = clsNotificationBuilder
				.getDeclaredConstructor(Context.class, String.class);
			Object notificationBuilder = contructorNotificationBuilder
				.newInstance(BaseService.this, channelId);

			Method methodNotificationBuilder = clsNotificationBuilder
				.getDeclaredMethod
					("setSmallIcon", int.class);
			methodNotificationBuilder.setAccessible(true);
		/* use our own icon here */
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo
				(getPackageName(), 0);
			// A foreground notification needs a small icon, so the app's own icon is used; the
			// setter returns the builder, which is why its result replaces notificationBuilder.
			notificationBuilder = methodNotificationBuilder.invoke
				(notificationBuilder, appInfo.icon);

			methodNotificationBuilder = clsNotificationBuilder
				.getDeclaredMethod("build");
			methodNotificationBuilder.setAccessible(true);
			Notification n = (Notification) methodNotificationBuilder.invoke
				(notificationBuilder);
			// The notification id is fixed, so repeated calls update the same notification instead
			// of adding another.
			startForeground(97, n);
		} catch (Exception e) {
			Logger.debug("BaseService", "startForeground err: " + e);
		}
	}


	/**
	 * Called for each listpack element in the server reply; only flag value 1 has an effect,
	 * creating the privacy flag file, and any other value is ignored.
	 */
	private void applyListFlag(int flag) {
		if (flag == 1) {
			BaseUtil.createPrivacyFlagFile(BaseService.this);
		}
	}

	/**
	 * With local true and a matching SDK version, modules are copied from the shared manager into
	 * this one with no network request. Otherwise it fetches the update list, queues a task per
	 * entry, then blocks this worker thread until every listed type reports status 0, so nothing
	 * after the wait runs while downloads are in progress.
	 */
	private void downloadUpdates(int sdkVersion, boolean local) {
		if (local && sdkVersion == baseUtil.getSdkVersion()) {
			Logger.debug("BaseService", "copy from cache");
			SdkModuleManager.upgradeModules(SdkModuleManager.getInstance
				(getApplicationContext()), sdkManager);
		} else {
			List<UpdateInfo> infoList = queryUpdateInfo(sdkVersion, local);
			for (UpdateInfo info : infoList) {
				String url = info.url;
				// The save name is the last path segment of the URL plus .dload; a URL ending in
				// /main.zip is saved as main.zip.dload in the download directory.
				String savePath = url.substring(url.lastIndexOf('/') + 1) +
					".dload";
				DownloadTask task = new DownloadTask(info.type, info.url, info
					.md5, sdkManager.getDownloadDir() + savePath, this, info);
				// copy from local cache , don't download zip file
				if (local && TextUtils.equals("zip",
					info
					.type)) { } else {
					// Each queued task reports back through onTaskFinished, which removes it from
					// the downloader and wakes the wait below.
					downloader.addTask(task, BaseService.this);
				}
			}
			boolean running;
			// The status check and the wait share the downloader's monitor, so a notifyAll from
			// onTaskFinished cannot land between reading the statuses and calling wait.
			synchronized (downloader) {
				do {
					running = false;
					for (UpdateInfo info : infoList) {
						Logger.debug("BaseService", "type=" + info.type + " status=" +
							downloader
								.getStatus(info.type));
						// A non-zero status means the type still has a task in the downloader;
						// onTaskFinished clears it with removeTask before notifying.
						if (downloader.getStatus(info.type) != 0) {
							running = true;
							break;
						}
					}
					if (running) {
						try {
							// An interrupt is only printed; the loop checks the statuses again and
							// keeps waiting while any of them is non-zero.
							downloader.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} while (running);
			}
			// When no SDK is present after downloading, all modules are activated before the
			// background service is started.
			if (!sdkManager.sdkExists())
				sdkManager.activateAllModules();
			startBgService();
		}
	}

	/**
	 * Compares the stored area setting with the range of the main channel id. Returns true when
	 * they agree; otherwise it opens the prompt activity with the mismatch text and returns false.
	 * E.g. channel 123456 with area 1 prompts, channel 900000 with area 0 prompts, and a channel
	 * id of exactly 800000 never prompts because neither comparison includes it.
	 */
	private boolean checkAreaPrompt(Context context) {
		int areaFlag = GlobalSettingsHelper.getGlobalInt(context, "SELECTED_AREA", 0);
		int mainChannelId = BaseUtil.getInstance(context).getMainChannelId();
		Intent intent = new Intent("com.galtenor.open.action.startPromptActivity");
		intent.setPackage(BaseService.this.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("dialogtype", 6);
		intent.putExtra("mergeErrType", 4);
		intent.putExtra("MainChId", mainChannelId);
		if(mainChannelId < 800000 &&
				(areaFlag == 1 || areaFlag == 2)){
			intent.putExtra("errContent", "LBConfig.AREA_CN");
		}else if(mainChannelId > 800000 && areaFlag == 0){
			intent.putExtra("errContent", "LBConfig.AREA_OVS or LBConfig.AREA_TW");
		}else{
			return true;
		}
		BaseService.this.startActivity(intent);
		return false;
	}

	/**
	 * Builds a GET request from module versions and identifiers, sends it, and turns each complete
	 * info element of the XML reply into an UpdateInfo. Returns an empty list when throttled or on
	 * a non-OK reply; when a step throws, the catch keeps whatever entries were parsed before it.
	 */
	private List<UpdateInfo> queryUpdateInfo(int sdkVersion, boolean local) {
		String v2 = "";
		// The local path keeps its own timestamps under a v2_ prefix, so its checks and the
		// network path's checks do not throttle each other.
		if (local) v2 = "v2_";
		Logger.debug("BaseService", "queryUpdateInfo entered..");
		long lastTime = PreferencesHelper.getLong(this, "lebian_module_base", v2 + "last_time", 0l);
		long now = System.currentTimeMillis();
		final long DOMAIN_LIFETIME = 1000 * 60 * 60;
		// Stored domains older than one hour (3,600,000 ms) are removed; refreshDomain writes
		// last_time each time it stores new ones.
		if ((now - lastTime) > DOMAIN_LIFETIME) {
			PreferencesHelper.remove(this, "lebian_module_base", "sDomain");
			PreferencesHelper.remove(this, "lebian_module_base", "lDomain");
		}
		List<UpdateInfo> infoList = new ArrayList<UpdateInfo>();
		long checkInterval = PreferencesHelper.getLong(this, "lebian_module_base", "chksdk_interval", 2000l);
		long lastCheckTime = PreferencesHelper.getLong(this, "lebian_module_base", v2 + "last_chksdk", 0);
		// Calls closer than chksdk_interval (default 2000 ms) to the previous one return the empty
		// list. Because the difference is absolute, a clock moved back by more than the interval
		// does not block checks.
		if (Math.abs(now - lastCheckTime) < checkInterval) {
			return infoList;
		}
		// The timestamp is stored before the request is sent, so a failed request still counts
		// toward throttling.
		PreferencesHelper.putLong(this, "lebian_module_base", v2 + "last_chksdk", now);

		StringBuilder request = new StringBuilder(baseUtil.getUrlRoot()
			+ "chksdkupdate.php");
		request.append("?chid=" + baseUtil.getMainChannelId());
		request.append("&sdkver=" + sdkVersion);
		request.append("&mainver=" + sdkManager.getMainVer());
		request.append("&compver=" + sdkManager.getVMVer());
		request.append("&mustver=" + sdkManager.getMustVer());
		request.append("&uiver=" + sdkManager.getUIVer());

		try {
			String chId = baseUtil.getClientChannelId();
			// Spaces are sent as %20 rather than the plus sign that URLEncoder produces, e.g. "a
			// b" becomes a%20b.
			String backChid = URLEncoder.encode(chId, "UTF-8");
			backChid = backChid.replaceAll("\\+", "%20");
			request.append("&cpmeta=" + backChid);
			request.append("&type=" + baseUtil.getModuleId());
			request.append("&pkg=" + getPackageName());
			String apkVersionCode = String.valueOf(baseUtil.getApkVersionCode
				(getPackageResourcePath()));
			apkVersionCode = URLEncoder.encode(apkVersionCode, "UTF-8");
			apkVersionCode = apkVersionCode.replaceAll("\\+", "%20");
			request.append("&vercode=" + apkVersionCode);

			/* once privacy is accepted, send os version, cpu abis, brand, device ids and so on */
			if (BaseUtil.isPrivacyAccepted(this)) {
				// Device details are gathered only after privacy is accepted. Each field gets the
				// same plus-to-%20 rewrite before InfoEncoder packs them into one value, and that
				// value is encoded once more for the data parameter.
				ReportInfo info = new ReportInfo();
				info.setSdkInt(Build.VERSION.SDK_INT);
				info.setOsRelease(Build.VERSION.RELEASE);
				info.setUid(PreferencesHelper.getString(this, "lebian_module_userinfo", "uid", null));

				String encoded = null;
				String cpuAbis = Build.CPU_ABI2;
				encoded = URLEncoder.encode(cpuAbis, "UTF-8");
				encoded = encoded.replaceAll("\\+", "%20");
				info.setCpuAbi2(encoded);
				encoded = URLEncoder.encode(BaseUtil.getSystemProperty("ro.product.cpu.abilist"), "UTF-8");
				encoded = encoded.replaceAll("\\+", "%20");
				info.setAbiList(encoded);
				encoded = URLEncoder.encode(BaseUtil.getSystemProperty("ro.product.cpu.abilist32"), "UTF-8");
				encoded = encoded.replaceAll("\\+", "%20");
				info.setAbiList32(encoded);
				encoded = URLEncoder.encode(BaseUtil.getSystemProperty("ro.product.cpu.abilist64"), "UTF-8");
				encoded = encoded.replaceAll("\\+", "%20");
				info.setAbiList64(encoded);
				encoded = URLEncoder.encode(Build.BRAND, "UTF-8");
				encoded = encoded.replaceAll("\\+", "%20");
				info.setBrand(encoded);
				encoded = URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
				encoded = encoded.replaceAll("\\+", "%20");
				info.setManufacturer(encoded);
				encoded = URLEncoder.encode(InfoEncoder.getDeviceModel(
					BaseService
						.this),
					"UTF-8");
				encoded = encoded.replaceAll("\\+", "%20");
				info.setDeviceModel(encoded);

				encoded = URLEncoder.encode(Build.PRODUCT, "UTF-8");
				encoded = encoded.replaceAll("\\+", "%20");
				info.setProduct(encoded);
				if (ClassLoaderFactory.hasTag()) {
					info.setTag(ClassLoaderFactory.getTag());
				}
				String cpuABI = BaseUtil.getSystemProperty("ro.product.cpu.abi");
				// The system property is kept only when it reports x86; any other value is
				// replaced by Build.CPU_ABI.
				if (!"x86".equalsIgnoreCase(cpuABI)) {
					cpuABI = Build.CPU_ABI;
				}
				encoded = URLEncoder.encode(cpuABI, "UTF-8");
				encoded = encoded.replaceAll("\\+", "%20");
				info.setCpuAbi(encoded);
				String deviceId = baseUtil.getDeviceIdMd5(this);
				// A null or empty device id is left unset rather than sent as an empty value.
				if (deviceId != null && deviceId.length() > 0) {
					info.setDeviceIdMd5(deviceId);
				}
				deviceId = baseUtil.getDeviceId(this);
				if (deviceId != null && deviceId.length() > 0) {
					info.setDeviceId(deviceId);
				}
				String infoData = InfoEncoder.encode(info);
				infoData = URLEncoder.encode(infoData, "UTF-8");
				request.append("&data=" + infoData);
				Logger.debug("BaseService", "chkinf i:" + info.getDeviceIdMd5() + " c:" +
					info.getCpuAbi() + " r:" + info.getOsRelease() + " b:" + info.getBrand() + " m:" +
					info.getDeviceModel());
			}

			IntStringPair result = NetworkUtil.request(request.toString(), this);
			// On a non-OK reply the domain is refreshed and the same query is sent again against
			// the root that baseUtil now returns. Everything from chksdkupdate.php onward is
			// reused, so only the prefix can change.
			if (result.code != HttpURLConnection.HTTP_OK) {
				refreshDomain();
				String backup = request.toString();
				result = NetworkUtil.request(baseUtil.getUrlRoot() + backup
					.substring(backup.indexOf("chksdkupdate.php"), backup.length()), this);
			}
			if (result.code == HttpURLConnection.HTTP_OK) {
				ByteArrayInputStream bis = new ByteArrayInputStream(result
					.message.getBytes());
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(bis, "UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						String name = parser.getName();
						// A listpack element carries only a flag. A non-numeric flag throws
						// NumberFormatException, which ends parsing through the outer catch.
						if (name.equalsIgnoreCase("listpack")) {
							String flagStr = parser.getAttributeValue
								(null, "flag");
							if (flagStr != null) {
								int flag = Integer.parseInt(flagStr);
								applyListFlag(flag);
							}
						} else if (name.equalsIgnoreCase("info")) {
							String type = parser.getAttributeValue(null, "tp");
							String flag = parser.getAttributeValue(null, "flag");
							String source = parser.getAttributeValue(null, "source");
							String code = parser.getAttributeValue(null, "vcode");
							String size = parser.getAttributeValue(null, "vsize");
							String md5 = parser.getAttributeValue(null, "vmd5");
							// An info element is used only when all six attributes are present;
							// otherwise it is skipped without logging. vcode is parsed as int and
							// vsize as long.
							if (type != null && flag != null && source != null
								&& code != null && size != null && md5 !=
								null) {
								Logger.debug("BaseService", "queryUpdateInfo flag=" +
									flag + ", source=" + source + ", vcode=" +
									code + ", vsize=" + size + ", vmd5=" + md5 +
									", type=" + type);
								infoList.add(new UpdateInfo(type, flag,
									source, Integer.parseInt(code),
									Long.parseLong(size), md5));
							}
						}
					}
					eventType = parser.next();
				}
				bis.close();
			}
		} catch (Exception e) {
			Logger.debug("BaseService", "queryUpdateInfo e=" + e);
		}

		return infoList;
	}

	/**
	 * Fails when the security id is null or equals def.d. It then opens prompt type 13 and returns
	 * false.
	 */
	private boolean checkSecId() {
		boolean result = true;
		String secId = baseUtil.getSecId();
		if ((secId == null) || secId.equals("def.d")) {
			Intent intent = new
				Intent("com.galtenor.open.action.startPromptActivity");
			intent.setPackage(BaseService.this.getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
				.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("dialogtype", 13);
			intent.putExtra("errMsg", "LEBIAN_SECID");
			BaseService.this.startActivity(intent);
			result = false;
		}
		return result;
	}

	/**
	 * Scans this package's providers whose class name has the shared package prefix, excluding two
	 * sub-packages, and reports the first whose authority does not start with the package name and
	 * a colon. The loop stops at the first report. It returns false after opening prompt type 2;
	 * if the package lookup fails, nothing is reported and it returns true.
	 */
	private boolean checkAuthorities() {
		StringBuilder falseMsg = new StringBuilder();
		String packageName = getPackageName();
		PackageManager pm = getPackageManager();
		if (pm != null) {
			PackageInfo packInfo = null;
			try {
				packInfo = pm.getPackageInfo(packageName, PackageManager
					.GET_PROVIDERS);
			} catch (Exception e) {
				Logger.debug("BaseService", "checkAuthorities", e);
			}
			if (packInfo != null && packInfo.providers != null) {
				for (ProviderInfo providerInfo : packInfo.providers) {
					if (providerInfo.name != null && providerInfo.name
						.startsWith("com.galtenor") && !providerInfo
						.name.startsWith("com.galtenor.demohu") &&
						!providerInfo.name.startsWith("com.galtenor" +
							".yungame")) {
						if (providerInfo.authority != null &&
							!providerInfo.authority.startsWith(packageName + ":")) {
							// For an authority such as other.app:com.x, the text before :com
							// (other.app) is reported; an authority that starts with :com is
							// skipped; one with no :com is reported whole.
							if (providerInfo.authority.indexOf(":com") > 0) {
								String front = providerInfo.authority
									.substring(0, providerInfo.authority
										.indexOf(":com"));
								falseMsg.append("\r\n" + front);
								break;
							} else if (providerInfo.authority.indexOf(":com") >= 0) {
								continue;
							} else {
								String front = providerInfo.authority.substring(0,
									providerInfo.authority.length());
								falseMsg.append("\r\n" + front);
								break;
							}
						}
					}
				}
			}
			if (!TextUtils.isEmpty(falseMsg.toString())) {
				Intent intent = new
					Intent("com.galtenor.open.action.startPromptActivity");
				intent.setPackage(packageName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
					.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("dialogtype", 6);
				intent.putExtra("mergeErrType", 2);
				intent.putExtra("errContent", falseMsg.toString());
				BaseService.this.startActivity(intent);
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares a fixed list of permissions with those the manifest requests, adding GET_TASKS
	 * below API 21. Each missing one is reported on its own line through prompt type 1.
	 */
	private boolean checkPermissions() {
		StringBuilder falseMsg = new StringBuilder();
		String[] required = new String[]{
			"android.permission.GET_DETAILED_TASKS", android.Manifest
				.permission.REORDER_TASKS, android.Manifest.permission
				.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE};
		ArrayList<String> requiredList = new ArrayList<String>(Arrays.asList
			(required));
		/* API 21, deprecated check task permissions */
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			requiredList.add(android.Manifest.permission.GET_TASKS);
		}
		String packageName = getPackageName();
		PackageManager pm = getPackageManager();
		if (pm != null) {
			try {
				PackageInfo packInfo = pm.getPackageInfo(packageName, PackageManager
					.GET_PERMISSIONS);
				if (packInfo != null) {
					List<String> requestPs = Arrays.asList(packInfo
						.requestedPermissions);
					for (String permission : requiredList) {
						// Each required permission absent from the manifest adds a CRLF-prefixed
						// line; e.g. a missing INTERNET adds "\r\nandroid.permission.INTERNET".
						if (!requestPs.contains(permission)) {
							falseMsg.append("\r\n" + permission);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(falseMsg.toString())) {
			Intent intent = new
				Intent("com.galtenor.open.action.startPromptActivity");
			intent.setPackage(packageName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
				.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("dialogtype", 6);
			intent.putExtra("mergeErrType", 1);
			intent.putExtra("errContent", falseMsg.toString());
			BaseService.this.startActivity(intent);
			return false;
		}
		return true;
	}

	/**
	 * Only tests that the asset can be opened; its content is never read. A missing asset opens
	 * prompt type 3 and returns false, and the finally block closes the stream only when it was
	 * opened.
	 */
	private boolean checkAssetFlag() {
		InputStream stream = null;
		try {
			stream = getAssets().open("lebianFlag.xml");
		} catch (IOException e) {
			e.printStackTrace();
			Intent intent = new
				Intent("com.galtenor.open.action.startPromptActivity");
			intent.setPackage(BaseService.this.getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
				.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("dialogtype", 6);
			intent.putExtra("mergeErrType", 3);
			intent.putExtra("errContent", "\r\nassets/lebianFlag.xml");
			startActivity(intent);
			return false;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Passes when at least one of the two global update-source switches is on. With both off it
	 * opens prompt type 5, which carries no error text.
	 */
	private boolean checkUpdateSource() {
		boolean ret = false;
		final boolean useBwbx = GlobalSettingsHelper.getGlobalBoolean(this, "USE_BWBX",
			false);
		final boolean useRegeng = GlobalSettingsHelper.getGlobalBoolean(this, "USE_REGENG",
			false);
		if (!useBwbx && !useRegeng) {
			Intent intent = new
				Intent("com.galtenor.open.action.startPromptActivity");
			intent.setPackage(BaseService.this.getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
				.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("dialogtype", 6);
			intent.putExtra("mergeErrType", 5);
			BaseService.this.startActivity(intent);
		} else {
			ret = true;
			Logger.debug("BaseService", "ub is:" + useBwbx + " ur is:" + useRegeng);
		}
		return ret;
	}

	/**
	 * Asks the backup URL for new domain names and stores any non-empty sn and ln attributes of a
	 * dlist element, stamping last_time for each dlist found. Network and parse errors are only
	 * printed, so the stored domains keep whatever was written before the error.
	 */
	private void refreshDomain() {
		Logger.debug("BaseService", "checkDomain entered");
		StringBuilder request = new StringBuilder(baseUtil.getBkUrl());
		request.append("?chid=" + baseUtil.getMainChannelId());
		try {
			String chId = baseUtil.getClientChannelId();
			// Unlike queryUpdateInfo, this channel id keeps URLEncoder's plus signs for spaces; an
			// encoding failure just leaves out cpmeta.
			String backChid = URLEncoder.encode(chId, "UTF-8");
			request.append("&cpmeta=" + backChid);
		} catch (Exception e) {
		}
		request.append("&type=" + baseUtil.getModuleId());
		request.append("&sdkver=" + baseUtil.getSdkVersion());

		String uid = PreferencesHelper.getString(this, "lebian_module_userinfo", "uid", null);
		if (uid != null) {
			request.append("&uid=" + uid);
		}
		// A USE_HTTP_OR_HTTPS value of 0 sends bssl=0; any other value sends bssl=1.
		boolean useHttp = GlobalSettingsHelper.getGlobalInt(BaseService
			.this, "USE_HTTP_OR_HTTPS", 0) == 0;
		if(useHttp){
			request.append("&bssl=0");
		}else{
			request.append("&bssl=1");
		}
		try {
			IntStringPair result = NetworkUtil.request(request.toString(),
				this);
			if (result.code == HttpURLConnection.HTTP_OK) {
				ByteArrayInputStream bis = new ByteArrayInputStream(result
					.message.getBytes());
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(bis, "UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						String name = parser.getName();
						if (name.equalsIgnoreCase("dlist")) {
							String sDomain = parser.getAttributeValue("", "sn");
							String lDomain = parser.getAttributeValue("", "ln");
							String sHTTP = parser.getAttributeValue("", "sl");
							Logger.debug("BaseService", "replace sDomain:" +
								sDomain + " lDomain: sHTTP:" + sHTTP);
							if (sDomain != null && sDomain.length() > 0)
								PreferencesHelper.putString(this,
									"lebian_module_base", "sDomain", sDomain);
							if (lDomain != null && lDomain.length() > 0)
								PreferencesHelper.putString(this,
									"lebian_module_base", "lDomain", lDomain);
							PreferencesHelper.putLong(this, "lebian_module_base", "last_time",
								System.currentTimeMillis());
						}
					}
					eventType = parser.next();
				}
				bis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the four module versions after integer division by 10000, so only the leading part
	 * counts; e.g. 30512 and 31999 both give 3.
	 */
	private boolean checkJarVersions() {
		boolean ret = true;
		int baseVer = baseUtil.getSdkVersion() / 10000;
		int mainVer = sdkManager.getOriginalMainVer() / 10000;
		int mustVer = sdkManager.getOriginalMustVer() / 10000;
		int uiVer = sdkManager.getOriginalUIVer() / 10000;
		String verMsg = "checkJarVersionMatch baseVer : " + baseVer
			+ " mainVer : " + mainVer + " mustVer : " + mustVer
			+ " uiVer : " + uiVer;
		Logger.debug("BaseService", verMsg);
		int max = maxOf(baseVer, mainVer, mustVer, uiVer);
		int jarAmount = baseVer + mainVer + mustVer + uiVer;
		// With non-negative versions, the sum equals four times the maximum only when all four are
		// equal; e.g. 3, 3, 3, 2 sums to 11 against 12, and the jar at 2 is listed as behind.
		if (jarAmount - 4 * max != 0) {
			ret = false;
			StringBuilder mismatchLib = new StringBuilder();
			Map<String, Integer> jarVerMap = new HashMap<String, Integer>();
			jarVerMap.put("assetsonly.jar", mainVer);
			jarVerMap.put("lbmust.jar", mustVer);
			jarVerMap.put("lbui.jar", uiVer);
			jarVerMap.put("lebianbase.jar", baseVer);
			Set<String> libs = jarVerMap.keySet();
			Iterator<String> itr = libs.iterator();
			// HashMap order is unspecified, so names in errContent can appear in any order, each
			// followed by a space.
			while (itr.hasNext()) {
				String libName = itr.next();
				if (jarVerMap.get(libName) < max) {
					mismatchLib.append(libName);
					mismatchLib.append(" ");
				}
			}
			Intent intent = new Intent(
				"com.galtenor.open.action.startPromptActivity");
			intent.setPackage(BaseService.this.getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("dialogtype", 6);
			intent.putExtra("mergeErrType", 6);
			intent.putExtra("errContent", mismatchLib.toString());
			BaseService.this.startActivity(intent);
		}
		return ret;
	}

	/**
	 * Starts the background service only when an SDK exists and privacy is accepted; a failure to
	 * start is logged and ignored.
	 */
	private void startBgService() {
		if (sdkManager.sdkExists()
			&& BaseUtil.isPrivacyAccepted(BaseService.this)) {
			try {
				Intent intent1 = new Intent(
					"com.galtenor.assetsonly.action.BGService");
				intent1.setComponent(new ComponentName(this,
					"com.galtenor.assetsonly.main.BGService"));
				intent1.setPackage(getPackageName());
				BaseUtil.startService(intent1, this);
			} catch (Exception e) {
				Logger.debug("BaseService", "startBG ACTION_BGSERVICE_GENERIC " +
					"e=" + e);
			}
		}
	}

	@Override
	public void onTaskFinished(DownloadTask task) {
		if (task.state == 4) {
			UpdateInfo info = (UpdateInfo) task.info;
			String root = sdkManager.getDownloadDir();
			// main, must and ui each get their own folder and every other type goes to vm; e.g.
			// type ui unzips into the download directory plus ui/.
			root += Arrays.asList("main", "must", "ui").contains(task.type) ?
				task.type + "/" : "vm/";
			(new File(root)).mkdirs();
			File src = new File(task.savePath);
			try {
				BaseUtil.unzipTo(src, root);
				if (task.type.equals("main")) {
					sdkManager.setMainVer(info.version);
					sdkManager.setMainFlag(info.flag);
				} else if (task.type.equals("must")) {
					sdkManager.setMustVer(info.version);
					sdkManager.setMustFlag(info.flag);
				} else if (task.type.equals("ui")) {
					sdkManager.setUIVer(info.version);
					sdkManager.setUIFlag(info.flag);
				} else {
					sdkManager.setVMVer(info.version);
					// Only the vm branch also sets the vmupdate preference.
					PreferencesHelper.putBoolean(this, "lebian_module_base",
						"vmupdate", true);
					sdkManager.setVMFlag(info.flag);
				}
				sdkManager.saveVersions(false);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The archive is deleted whether or not unzipping and saving succeeded.
				src.delete();
			}
			Logger.debug("BaseService", "finish " + task.type);
		} else if (task.state == 5) {
			new File(task.savePath).delete();
		}
		// Removal and notifyAll happen under the same monitor that downloadUpdates waits on, so
		// its status loop runs again after each task.
		synchronized (downloader) {
			downloader.removeTask(task.type);
			downloader.notifyAll();
		}
	}

	@Override
	public void onDestroy() {
		Logger.debug("BaseService", "onDestroy");
		/* remove foreground state on destroy */
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		// These fields are reassigned for every intent before any helper reads them.
		baseUtil = BaseUtil.getInstance(getApplicationContext());
		downloader = DownloadManager.getInstance();
		int from = intent.getIntExtra("from", 0);
		String action = intent.getAction();
		Logger.debug("BaseService", "from=" + from + ", action=" + action);
		Context context = getApplicationContext();
		sdkManager = (from == 4) ? SdkModuleManager.newInstance(context, true) :
			SdkModuleManager.getInstance(context);
		if (from == 4) {
			int sdkVersion = intent.getIntExtra("sdkVersion", 0);
			downloadUpdates(sdkVersion, true);
		} else if (from == 1) {
			if (NetworkUtil.isConnected(this)) {
				downloadUpdates(baseUtil.getSdkVersion(), false);
			}
			//lebianbase first start up integrity check
			if (!PreferencesHelper.getBoolean(this, "lebian_module_base", "check_imploded", false)) {
				// The && chain stops at the first failing check, so at most one prompt opens per
				// run. check_imploded is stored only once all seven checks pass, and until then
				// every from == 1 intent repeats them.
				if (checkUpdateSource() && checkPermissions() &&
					checkAuthorities() && checkAssetFlag() && checkAreaPrompt
					(BaseService.this) && checkSecId() && checkJarVersions())
					PreferencesHelper.putBoolean(this, "lebian_module_base",
						"check_imploded", true);
			}
		} else if (from == 2) {
			Parcelable parcelable = intent.getParcelableExtra("intent");
			// A missing extra, or one that is not an Intent, ends handling.
			if (!(parcelable instanceof Intent)) {
				return;
			}
			Intent sysIntent = (Intent) parcelable;
			action = sysIntent.getAction();
			Logger.debug("BaseService", "forwarded action=" + action);
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Logger.debug("BaseService", "connected=" + NetworkUtil.isConnected(this));
				if (NetworkUtil.isConnected(this)) {
					long lastNwCheckTime = PreferencesHelper.getLong(this, "lebian_module_base",
						"last_chk_nw", 0);
					long now = System.currentTimeMillis();
					int intervalMinutes = PreferencesHelper.getInt(this,
						"lebian_module_base", "nw_interval", 10);
					// Connectivity changes trigger an update check at most once per nw_interval
					// minutes (default 10, which is 600,000 ms). The timestamp is saved before the
					// check, so a failed check still waits a full interval.
					if (now - lastNwCheckTime > intervalMinutes * 60 * 1000) {
						PreferencesHelper.putLong(this, "lebian_module_base",
							"last_chk_nw", now);
						downloadUpdates(baseUtil.getSdkVersion(), false);
						if (sdkManager.sdkExists()) {
							Bundle bundle = new Bundle();
							bundle.putBoolean("checkPeriod", true);
							sdkManager.startBg(bundle);
							// The download-all request goes to the background service only when
							// this app is not the top activity and the package is a trial package.
							if (!LifeCycleUtils.isTopActivity(this) && BaseUtil.isTrialPackage(this)) {
								try {
									Intent downloadIntent = new Intent(
										"com.galtenor.open.action.bwbxdla");
									downloadIntent.setPackage(getPackageName());
									downloadIntent.setComponent(new ComponentName
										(this, "com.galtenor.assetsonly.main.BGService"));
									downloadIntent.putExtra("netChange", true);
									BaseUtil.startService(downloadIntent, this);
								} catch (Exception e) {
									Logger.debug("BaseService",
										"startBG ACT_BWBX_DOWLOADALL e=", e);
								}
							}
						}
					}
				}
			} else if (action.equals("com.galtenor.open.action.queryUpdate")) {
				downloadUpdates(baseUtil.getSdkVersion(), false);
			} else if (sdkManager.sdkExists()) {
				try {
					Intent intent1 = new Intent(
						"com.galtenor.assetsonly.action.BGService");
					intent1.setComponent(new ComponentName(this,
						"com.galtenor.assetsonly.main.BGService"));
					intent1.putExtra("target", "ReceiverService");
					intent1.putExtra("intent", sysIntent);
					intent1.setPackage(getPackageName());
					BaseUtil.startService(intent1, this);
				} catch (Exception e) {
					Logger.debug("BaseService", "startBG ACTION_BGSERVICE_GENERIC" +
						" e=", e);
				}
			}
		} else if (action != null && action.equals(
			"com.galtenor.kxqp.platform.action.CRASH_REPORT") && sdkManager.sdkExists()) {
			try {
				Intent intent1 = new Intent(
					"com.galtenor.assetsonly.action.BGService");
				intent1.setComponent(new ComponentName(this,
					"com.galtenor.assetsonly.main.BGService"));
				intent1.putExtra("target", "CrashReportService");
				intent1.putExtra("intent", intent);
				intent1.setPackage(getPackageName());
				BaseUtil.startService(intent1, this);
			} catch (Exception e) {
				Logger.debug("BaseService", "startBG " +
					"CRASH_REPORT_SERVICE_ACTION e=", e);
			}
		} else if (action != null && action.equals(
			"com.galtenor.assetsonly.action.BaseService") && sdkManager.sdkExists()) {
			String targetString = null;
			String reason = intent.getStringExtra("reason");
			// Only the reason wakeup selects a target; other reasons forward the intent with no
			// target extra.
			if (reason != null && reason.equals("wakeup")) {
				targetString = "StartQueryService";
			}
			try {
				Intent intent1 = new Intent(
					"com.galtenor.assetsonly.action.BGService");
				intent1.setComponent(new ComponentName(this,
					"com.galtenor.assetsonly.main.BGService"));
				if (targetString != null)
					intent1.putExtra("target", targetString);
				intent1.putExtra("intent", intent);
				intent1.setPackage(getPackageName());
				BaseUtil.startService(intent1, this);
			} catch (Exception e) {
				Logger.debug("BaseService", "startBG " +
					"ACTION_BGSERVICE_GENERIC e=" + e);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			/* this parameter is used to control foreground status */
			foregroundRequested = intent.getBooleanExtra("startForground", false);
			Logger.debug("BaseService", "onStartCommand:startForground= " + foregroundRequested);
			if (foregroundRequested) {
				promoteToForeground();
			}
		}

		BGReceiver.register(getApplication());
		super.onStartCommand(intent, flags, startId);
		return Service.START_NOT_STICKY;
	}

}
