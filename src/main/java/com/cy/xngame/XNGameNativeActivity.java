/*
 * Runs the Unity player as the game's Android activity and exposes public methods the game calls
 * by name to reach the U8 SDK's login, payment, push and analytics features, plus device queries
 * such as network type, battery level, memory and CPU text. SDK results arrive asynchronously
 * through the listener registered in onCreate, which wraps each one in a small JSON string and
 * forwards it through sendCallback to a fixed Unity GameObject. onCreate must run first: it hands
 * the AssetManager to native code, stores the AssetManager that LoadBytes reads from, initialises
 * the SDK, reads the sub-channel meta-data and starts the battery receiver whose latest reading
 * getCurBatteryPercent returns. Pause, resume, start, stop, restart, destroy, activity results,
 * new intents and permission results are passed to the SDK singleton before the superclass handles
 * them.
 */
package com.cy.xngame;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.log.Log;
import com.u8.sdk.platform.U8ExitListener;
import com.u8.sdk.platform.U8InitListener;
import com.u8.sdk.platform.U8Platform;
import com.u8.sdk.plugin.U8Analytics;
import com.u8.sdk.plugin.U8Push;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.utils.GUtils;
import com.u8.sdk.verify.UToken;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class XNGameNativeActivity extends UnityPlayerActivity {
    protected static final String META_SUB_CHANNEL_ID = "CY_SubChannelID";
    /**
     * Name of the Unity GameObject that receives every message sent by sendCallback; the CALLBACK_
     * constants below are the method names invoked on it, so both sides must match for a result to
     * be delivered.
     */
    public static final String CALLBACK_GAMEOBJECT_NAME = "(smallsdk_callback)";

    public static final String CALLBACK_INIT = "OnInitSuc";
    public static final String CALLBACK_LOGIN = "OnInlogS";
    public static final String CALLBACK_LOGOUT = "OnOutlog";
    public static final String CALLBACK_PAY = "OnPaySuc";
    public static final String CALLBACK_SWITCH_LOGIN = "OnSwitchLogin";
    public static final String CALLBACK_PLUGIN = "OnPluginSuc";
    protected static final String LOG_TAG = "XNGame";
    protected AssetManager assetManager;

    static {
        // The native library is loaded when the class is first initialised, before onCreate can
        // call the native initreadFromAssets method; if the library can't be loaded, the class
        // itself fails to initialise.
        System.loadLibrary("dsnative");
    }

    private BroadcastReceiver batteryReceiver;
    /**
     * Holds 1 until the first battery broadcast is received, then the percentage computed by
     * BatteryChangedReceiver.
     */
    protected float curBatteryPercent = 1f;
    /**
     * Filled from the application meta-data in onCreate; it stays empty when the key is absent or
     * the meta-data can't be read.
     */
    protected String subChannelId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before the superclass adds content to the window,
        // which is why this call precedes super.onCreate; requesting it afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        hideStatusNavigationBar();
        CrashHandler.getInstance().init(this);
        // Hands the AssetManager to native code; the library providing this method is already
        // loaded by the static initialiser.
        initreadFromAssets(getAssets());
        // takeSurface(null) leaves the surface to normal window handling, and RGBX_8888 selects a
        // 32-bit format whose fourth byte is unused, so the surface is opaque.
        getWindow().takeSurface(null);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        // LoadBytes depends on this field, and it is assigned only here, so LoadBytes cannot work
        // until onCreate has run.
        assetManager = getAssets();
        // The SDK listener is registered before the sub-channel and battery setup, and its
        // callbacks can reach Unity through sendCallback at any time afterwards.
        initSDK();
        initSubChannelID();
        registerBatteryReceiver();
    }

    private void hideStatusNavigationBar() {
        // Before API 16 the window fullscreen flag is used. From API 16 on, system UI visibility
        // flags hide both the status and navigation bars and let the layout extend under them, and
        // the sticky immersive flag lets bars that were swiped in hide again by themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    private void initSDK() {
        // One listener receives every asynchronous SDK result; each handler turns the result into
        // a string and forwards it to Unity under the matching CALLBACK_ method name.
        U8Platform.getInstance().init(XNGameNativeActivity.this, new U8InitListener() {
            @Override
            public void onSwitchAccount(UToken param) {
                JSONObject paramJson = new JSONObject();
                try {
                    // The token message is forwarded unchanged under strParams; if put failed, the
                    // empty object {} would still be sent.
                    paramJson.put("strParams", param.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("U8SDK", "switchAccount result. msg:" + param.getMessage());
                sendCallback(CALLBACK_SWITCH_LOGIN, paramJson.toString());
            }

            @Override
            public void onPayResult(int code, String msg) {
                Log.d("U8SDK", "pay result. code:" + code + ";msg:" + msg);
                JSONObject paramJson = new JSONObject();
                try {
                    // Only code 10 is reported to Unity as success, as code "1" with the SDK's
                    // current order id. Every other code becomes "-1" with the SDK's message; for
                    // example, code 11 with msg "cancel" yields {"code":"-1","msg":"cancel"}.
                    if (code == 10) {
                        paramJson.put("code", "1");
                        paramJson.put("orderID", U8Platform.getInstance().getOrderId());
                    } else {
                        paramJson.put("code", "-1");
                        paramJson.put("msg", msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendCallback(CALLBACK_PAY, paramJson.toString());
            }

            @Override
            public void onLogout() {
                JSONObject paramJson = new JSONObject();
                try {
                    // Logout carries no data from the SDK, so Unity always receives {"code":"1"}.
                    paramJson.put("code", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendCallback(CALLBACK_LOGOUT, paramJson.toString());
            }

            @Override
            public void onLoginResult(int code, UToken param) {
                JSONObject paramJson = new JSONObject();
                try {
                    // The login code is only logged and is not forwarded; Unity receives just the
                    // token message under strParams.
                    paramJson.put("strParams", param.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("U8SDK", "Login result. code:" + code + ";msg:" + param.getMessage());
                sendCallback(CALLBACK_LOGIN, paramJson.toString());
            }

            @Override
            public void onInitResult(int code, String msg) {
                Log.d("U8SDK", "init result.code:" + code + ";msg:" + msg);
                JSONObject paramJson = new JSONObject();
                try {
                    // Init success is code 1 here, unlike the payment handler's 10. Any other code
                    // sends "-1" with a fixed failure text instead of the SDK's own message.
                    if (code == 1) {
                        paramJson.put("code", "1");
                    } else {
                        paramJson.put("code", "-1");
                        paramJson.put("msg", "初始化失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendCallback(CALLBACK_INIT, paramJson.toString());
            }

            @Override
            public void onPluginResult(int code, String msg) {
                // Plugin results are not wrapped in JSON: the SDK's message string goes to Unity
                // as it is, and the code is dropped.
                sendCallback(CALLBACK_PLUGIN, msg);
            }

        });
    }

    /**
     * Invokes the named method on the fixed callback GameObject; a null message is replaced with
     * an empty string, so the receiver always gets a string.
     */
    public void sendCallback(String method, String msg) {
        if (null == msg) {
            msg = "";
        }
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, method, msg);
    }

    public void nativeLog(String msg) {
        android.util.Log.d("------------TEST------------", msg);
    }

    private void tip(final String tip) {
        // Toasts must be shown from the main thread, so the SDK's main-thread runner posts the
        // work and this method returns at once.
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(XNGameNativeActivity.this, tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //============================= SDK =============================//
    public void addCustomerService(String url) {
        // Opens the URL with whichever app handles ACTION_VIEW for it, in a new task. If no app
        // can handle it, startActivity throws, and this method does not catch that.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void copyTextToClipboard(final String inputText) {
        // The clipboard write is posted to the UI thread, so this method can be called from any
        // thread; the clip label is empty and only the text is used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", inputText);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    // 检测存储权限有无，"1" 表示尚未授权
    public String requestPermissions() {
        // Returns "1" only on API 23 or later when write-storage permission is not granted.
        // Earlier versions grant permissions at install time, so they always get "0". This method
        // only checks; requestStoragePermission is what asks the user.
        int permissionCheck = PackageManager.PERMISSION_DENIED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return "1";
            }
        }

        return "0";
    }

    public void requestStoragePermission() {
        // Shows the system permission prompt with request code 2021; the answer comes back through
        // onRequestPermissionsResult, which gives it to the SDK first.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2021);
    }

    public boolean hasNotchInScreen() {
        return NotchUtils.hasNotchInScreen(this);
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public void setupWithParams(String param) {
        U8SDK.getInstance().setupWithParams(param);
    }

    public String getChannelID() {
        return U8SDK.getInstance().getCurrChannel();
    }

    // 获取设备id

    public String getDeviceID() {
        return GUtils.getDeviceID(this);
    }

    public String getCpuInfo() {
        String ret = "";
        try {
            // Runs cat on /proc/cpuinfo as a separate process and reads its output as UTF-8. Lines
            // are appended with no separator and the whole text is lower-cased, so "Hardware :
            // Foo" followed by "Processor" becomes "hardware : fooprocessor". Any IOException
            // yields an empty string.
            String cmd = "/system/bin/cat";
            String[] args = new String[]{cmd, "/proc/cpuinfo"};
            ProcessBuilder processBuilder = new ProcessBuilder(args);

            Process process = processBuilder.start();
            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            String aRead = null;
            while ((aRead = reader.readLine()) != null) {
                buffer.append(aRead);
            }
            reader.close();
            return buffer.toString().toLowerCase();
        } catch (IOException ex) {
        }
        return ret;
    }

    public String getCustomParam() {
        return U8SDK.getInstance().getCustomParam();
    }

    public String getNetWorkInfo() {
        // "0" is both the no-network result and the fallback for any active type other than mobile
        // or Wi-Fi, such as Ethernet, so a caller can't tell those cases apart.
        String networkType = "0";
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            networkType = "0";
        } else {//移动网络返回1，wifi返回2
            int netType = activeNetInfo.getType();
            if (netType == ConnectivityManager.TYPE_MOBILE) {
                networkType = "1";
            } else if (netType == ConnectivityManager.TYPE_WIFI) {
                networkType = "2";
            }
        }
        return networkType;
    }

    public void showToolBar() {
        U8Platform.getInstance().showAccountCenter();
    }

    public void hideToolBar() {
    }

    /**
     * Makes the same call as showToolBar and showAccountCenter; all three open the SDK account
     * center.
     */
    public void enterPlatform() {
        U8Platform.getInstance().showAccountCenter();
    }

    public boolean isSupportAccountCenter() {
        // Support is checked by a feature-name string; the three isSupport methods differ only in
        // that string.
        return U8User.getInstance().isSupport("showAccountCenter");
    }

    public boolean isSupportExit() {
        return U8User.getInstance().isSupport("exit");
    }

    public boolean isSupportLogout() {
        return U8User.getInstance().isSupport("logout");
    }

    public void submitExtraData(String jsonStr) {
        // The data is submitted even if parsing stopped part-way, so fields after a missing or
        // malformed key keep the defaults of a new UserExtraData.
        UserExtraData data = parseGameData(jsonStr);
        U8Platform.getInstance().submitExtraData(data);
    }

    private UserExtraData parseGameData(String param) {
        Log.d("U8SDK", "parseGameData: " + param);
        UserExtraData data = new UserExtraData();
        try {
            // Keys are read in order with getInt and getString, which throw on a missing or
            // wrongly typed key; the first failure ends parsing and leaves every later field
            // unset. Numeric strings are accepted for int fields because JSONObject coerces them,
            // so "zoneId":"12" gives 12.
            JSONObject objParam = new JSONObject(param);
            data.setDataType(objParam.getInt("dataType"));
            data.setRoleID(objParam.getString("roleId"));
            data.setRoleName(objParam.getString("roleName"));
            data.setRoleLevel(objParam.getString("roleLevel"));
            data.setServerID(objParam.getInt("zoneId"));
            data.setServerName(objParam.getString("zoneName"));
            data.setMoneyNum(objParam.getInt("balance"));
            data.setPower(objParam.getString("roleFight"));
            data.setVip(objParam.getString("vipLevel"));
            data.setRoleGender(objParam.getInt("roleSex"));
            // The job id is read as an int and then turned back into a string, so "roleJob":"07"
            // is stored as "7".
            data.setProfessionID(objParam.getInt("roleJob") + "");
            data.setProfessionName(objParam.getString("roleJobName"));
            // roleExtion is optional: optString returns an empty string when the key is absent,
            // and the extension is set only when the key holds text. That text must itself be a
            // JSON object, or the JSONException ends parsing.
            if (!TextUtils.isEmpty(objParam.optString("roleExtion"))) {
                data.setExt(new JSONObject(objParam.getString("roleExtion")));
            }
            // Both time keys must be present, but their values may be blank. Each value is trimmed
            // and parsed as a long, so " 12345 " becomes 12345 and a blank value is skipped. Text
            // such as "abc" throws NumberFormatException, and because roleCTime is parsed first, a
            // bad roleCTime also leaves roleLevelMTime unset.
            String roleCTime = objParam.getString("roleCTime");
            String roleLevelMTime = objParam.getString("roleLevelMTime");
            if (!TextUtils.isEmpty(roleCTime.trim())) {
                data.setRoleCreateTime(Long.valueOf(roleCTime.trim()));
            }
            if (!TextUtils.isEmpty(roleLevelMTime.trim())) {
                data.setRoleLevelUpTime(Long.valueOf(roleLevelMTime.trim()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void setAvatarWithRoleId(String roleId, String url) {
        Log.d("---TEST---", "url: " + url);
        U8Platform.getInstance().setAvatarWithRoleId(roleId, url);
    }

    public void openOrCloseDownload(String id_name) {
        U8Platform.getInstance().openOrCloseDownload(id_name);
    }

    public void getDownloadProportionInfo() {
        U8Platform.getInstance().getDownloadProportionInfo();
    }

    public void isSmallPkg() {
        U8Platform.getInstance().isSmallPkg();
    }

    public long getTotalSize() {
        // -1 marks failure: it stays when the class or method can't be found, instantiated or
        // invoked, and it is returned unscaled.
        long size = -1;
        try {
            // The class is found by name at runtime, so this activity has no compile-time
            // dependency on it. A new instance is created and its getTotalSize(Context) is called
            // with this activity.
            Class clazz = Class.forName("com.galtenor.assetsonly.LebianSdk");
            Method method = clazz.getDeclaredMethod("getTotalSize", Context.class);
            size = (Long) method.invoke(clazz.newInstance(),this);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Non-negative sizes are divided by 1024 twice with truncation; for example, 5,767,168
        // gives 5, not 5.5.
        return size < 0 ? size : size / 1024 / 1024;
    }

    public void showFirstDialog() {
        U8Platform.getInstance().showFirstDialog();
    }


    public void extend(int extendType, String param) {
        Log.d("U8SDK", "code: " + extendType + ", msg: " + param);
        U8Platform.getInstance().extend(extendType, param);
    }

    public void login() {
        Log.d("U8SDK", "login()");
        U8Platform.getInstance().login(XNGameNativeActivity.this);
    }

    public void loginCustom(String param) {
        Log.d("U8SDK", "loginCustom(): " + param);
        try {
            JSONObject jsonObject = new JSONObject(param);
            // Device details are merged into the caller's JSON before login and replace any keys
            // of the same name; spaces in the model become '+', so "Model X 2" gives "Model+X+2".
            // If the input is not valid JSON, the exception is printed and login is not started.
            jsonObject.put("model", Build.MODEL.replaceAll(" ","+"));
            jsonObject.put("androidId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonObject.put("version", Build.VERSION.RELEASE);
            U8Platform.getInstance().login(XNGameNativeActivity.this, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void switchLogin() {
        Log.d("U8SDK", "switchLogin()");
        U8Platform.getInstance().switchLogin();
    }

    public void logout() {
        Log.d("U8SDK", "logout()");
        U8Platform.getInstance().logout();
    }

    public void showAccountCenter() {
        U8Platform.getInstance().showAccountCenter();
    }

    public void exit() {
        // When the SDK calls onGameExit, the game shows its own confirmation dialog; closing the
        // dialog without choosing leaves the game running.
        U8Platform.getInstance().exitSDK(new U8ExitListener() {

            @Override
            public void onGameExit() {
                AlertDialog.Builder builder = new AlertDialog.Builder(XNGameNativeActivity.this);
                builder.setTitle("退出确认");
                builder.setMessage("现在还早，要不要再玩一会？");
                builder.setCancelable(true);
                // The positive button only dismisses the dialog, so the game keeps running; the
                // neutral button is the one that quits.
                builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish closes the activity, and System.exit(0) then ends the whole
                        // process.
                        finish();
                        System.exit(0);
                    }
                });

                builder.show();
            }
        });
    }

    public String getOrderId() {
        return U8Platform.getInstance().getOrderId();
    }

    public void pay(String param) {
        Log.d("U8SDK", "pay(): " + param);
        PayParams payParams = parsePayParams(param);
        // Payment starts even if parsing stopped part-way; parsePayParams returns whatever it
        // filled before the error.
        U8Platform.getInstance().pay(XNGameNativeActivity.this, payParams);
    }

    private PayParams parsePayParams(String param) {
        PayParams payParams = new PayParams();
        try {
            // Every key is required and read in order. Any exception, such as a missing key or a
            // non-numeric price, is printed, and the partly filled PayParams is still returned.
            JSONObject jsonObject = new JSONObject(param);

            payParams.setOrderID(jsonObject.getString("orderId"));
            payParams.setProductId(jsonObject.getString("productId"));
            payParams.setProductName(jsonObject.getString("productName"));
            payParams.setProductDesc(jsonObject.getString("productDesc"));
            payParams.setPrice(jsonObject.getInt("price"));
            // Ratio is always 0 and is never read from the input JSON.
            payParams.setRatio(0);
            payParams.setBuyNum(jsonObject.getInt("buyNum"));
            payParams.setCoinNum(jsonObject.getInt("coinNum"));
            payParams.setServerId(jsonObject.getString("serverId"));
            payParams.setServerName(jsonObject.getString("serverName"));
            payParams.setRoleId(jsonObject.getString("roleId"));
            payParams.setRoleName(jsonObject.getString("roleName"));
            payParams.setRoleLevel(jsonObject.getInt("roleLevel"));
            payParams.setPayNotifyUrl(jsonObject.getString("payNotifyUrl"));
            payParams.setVip(jsonObject.getString("vip"));
            payParams.setExtension(jsonObject.getString("extension"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payParams;
    }

    //==============================U8push===============================//
    public void closePush() {
        // The push and analytics methods below forward straight to the SDK plugin singletons and
        // add no checks of their own.
        U8Push.getInstance().stopPush();
    }

    public void delAlias(String alias) {
        U8Push.getInstance().removeAlias(alias);
    }

    public void delTags(String tags) {
        U8Push.getInstance().removeTags(tags);
    }

    public void setAlias(String alias) {
        U8Push.getInstance().addAlias(alias);
    }

    public void setTags(String tags) {
        U8Push.getInstance().addTags(tags);
    }

    public void startPush() {
        U8Push.getInstance().startPush();
    }

    //==========================analytics API================================//
    public void failLevel(String eventId) {
        U8Analytics.getInstance().failLevel(eventId);
    }

    public void failTask(String eventId) {
        U8Analytics.getInstance().failTask(eventId);
    }

    public void finishLevel(String eventId) {
        U8Analytics.getInstance().finishLevel(eventId);
    }

    public void finishTask(String eventId) {
        U8Analytics.getInstance().finishTask(eventId);
    }

    public void logError(String error,String detail) {
        U8Analytics.getInstance().logError(error,detail);
    }

    public void logEvent(String name,String label) {
        U8Analytics.getInstance().logEvent(name,label);
    }

    public void logTimedEventBegin(String eventId) {
        U8Analytics.getInstance().logTimedEventBegin(eventId);
    }

    public void logTimedEventEnd(String eventId) {
        U8Analytics.getInstance().logTimedEventEnd(eventId);
    }

    public void onChargeFail(String orderId) {
        U8Analytics.getInstance().onChargeFail(orderId);
    }

    public void onChargeOnlySuccess(String orderID) {
        U8Analytics.getInstance().onChargeOnlySuccess(orderID);
    }

    public void onChargeRequest(String cOrderID) {
        U8Analytics.getInstance().onChargeRequest(cOrderID);
    }

    public void onChargeSuccess(String cOrderID) {
        U8Analytics.getInstance().onChargeSuccess(cOrderID);
    }

    public void onPurchase(String item) {
        U8Analytics.getInstance().onPurchase(item);
    }

    public void onReward(String rewardType) {
        U8Analytics.getInstance().onReward(rewardType);
    }

    public void onUse(String item) {
        U8Analytics.getInstance().onUse(item);
    }

    public void setAccount(String account) {
        U8Analytics.getInstance().setAccount(account);
    }

    public void setCaptureUncaughtException(boolean capture) {
        U8Analytics.getInstance().setCaptureUncaughtException(capture);
    }

    public void setSessionContinueMillis(long millis) {
        U8Analytics.getInstance().setSessionContinueMillis(millis);
    }

    public void startLevel(String level) {
        U8Analytics.getInstance().startLevel(level);
    }

    public void startSession() {
        U8Analytics.getInstance().startSession();
    }

    public void startTask(String taskId) {
        U8Analytics.getInstance().startTask(taskId);
    }

    public void stopSession() {
        U8Analytics.getInstance().stopSession();
    }

    public void adRegister(String extraData) {
        U8Analytics.getInstance().adRegister(extraData);
    }

    public void adLogin(String extraData) {
        U8Analytics.getInstance().adLogin(extraData);
    }

    public void adCreateRole(String extraData) {
        U8Analytics.getInstance().adCreateRole(extraData);
    }
    //============================= SDK =============================//

    //============================= SUBCHANNELID================================//
    protected void initSubChannelID() {
        // The result is stored in subChannelId; GetSubChannelId later returns the SDK's own value,
        // not this field.
        subChannelId = getMetaDataStringApplication(META_SUB_CHANNEL_ID, "");
    }

    protected String getMetaDataStringApplication(String key, String defaultValue) {
        Bundle bundle = this.getAppMetaDataBundle(this.getPackageManager(), this.getPackageName());
        // get(key).toString() accepts any meta-data type, so an integer value such as 1001 comes
        // back as "1001". A missing key or a null bundle gives the default.
        return bundle != null && bundle.containsKey(key) ? bundle.get(key).toString() : defaultValue;
    }

    protected Bundle getAppMetaDataBundle(PackageManager packageManager, String packageName) {
        Bundle metaDataBundle = null;

        try {
            // GET_META_DATA is needed for metaData to be filled; if the manifest declares no
            // meta-data, the bundle is null.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            metaDataBundle = appInfo.metaData;
        } catch (NameNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return metaDataBundle;
    }

    protected String getMetaDataStringFromActivity(String key, String defaultValue) {
        Bundle bundle = this.getActivityMetaDataBundle(this.getPackageManager(), this.getComponentName());
        // Unlike the application variant, getString returns null for a non-string value such as an
        // integer. The default is therefore used only when the key is missing or the bundle is
        // null.
        return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : defaultValue;
    }

    protected Bundle getActivityMetaDataBundle(PackageManager packageManager, ComponentName componentName) {
        Bundle metaDataBundle = null;

        try {
            ActivityInfo ai = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            metaDataBundle = ai.metaData;
        } catch (NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }

        return metaDataBundle;
    }

    //============================= SUBCHANNELID================================//

    //============================= Custom Depend =============================//
    protected void registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level is delivered right
        // after registration and again on each change. The receiver is kept so that onDestroy can
        // unregister it.
        this.batteryReceiver = new BatteryChangedReceiver();
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.registerReceiver(this.batteryReceiver, batteryFilter);
    }

    protected void unRegisterBatteryReceiver() {
        // The null check and the reset afterwards make repeated calls harmless; only the first
        // call unregisters.
        if (null != batteryReceiver) this.unregisterReceiver(this.batteryReceiver);

        this.batteryReceiver = null;
    }

    class BatteryChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                // A default of 1 for both extras means that if both are missing, the reading is
                // 100 percent.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
                // The percentage is computed with integer arithmetic before being stored as a
                // float; for example, level 150 of scale 200 gives 75, and level 1 of scale 3
                // gives 33.
                curBatteryPercent = level * 100 / scale;
            }
        }
    }

    public void installApk(String filePath) {
        try {
            File file = new File(filePath);
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(installIntent);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage() + " StackTrace:" + e.getStackTrace().toString());
        }
    }

    public float getCurBatteryPercent() {
        return curBatteryPercent;
    }
    //============================= Custom Depend =============================//

    //============================= CYCOMMONEXT =============================//
    public String GetSubChannelId() {
        // Returns the sub-channel id held by the platform singleton, not the subChannelId field
        // filled from meta-data in onCreate.
        return U8Platform.getInstance().getSubChannelId();
    }
    //============================= CYCOMMONEXT =============================//

    //============================= AssetObundle =============================//
    private byte[] readBytes(InputStream inputStream) {
        // Copies the stream in 1024-byte chunks until read returns -1, then closes it. On an
        // IOException, the bytes read so far are returned, so a failed read can give a shortened
        // array instead of an error.
        byte[] byteSource = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        try {
            while ((len = inputStream.read(byteSource)) != -1) {
                outSteam.write(byteSource, 0, len);
            }
            outSteam.close();
            inputStream.close();
        } catch (IOException e) {
        }
        return outSteam.toByteArray();
    }

    public byte[] LoadBytes(String fileName) {
        InputStream aStream = null;
        try {
            // Uses the AssetManager stored in onCreate. A missing asset prints the message and
            // returns null, while read errors after opening return whatever readBytes collected.
            aStream = assetManager.open(fileName);
        } catch (IOException e) {
            System.err.println(e.getMessage());
            return null;
        }
        return readBytes(aStream);
    }
    //============================= AssetObundle =============================//

    //============================= SDK UI =============================//
    @Override
    protected void onDestroy() {
        // The SDK is told first, then the battery receiver is removed, and only then does the
        // superclass run its own destroy handling.
        U8SDK.getInstance().onDestroy();
        unRegisterBatteryReceiver();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        U8SDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        U8SDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        U8SDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        U8SDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        U8SDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        U8SDK.getInstance().onStart();
        super.onStart();
        // After the SDK and the superclass have started, the inherited Unity player is resumed and
        // the focus handler is called directly with true, so the bars are hidden again without
        // waiting for a real focus event.
        mUnityPlayer.resume();
        onWindowFocusChanged(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The SDK sees permission results first, including the answer to the 2021 request from
        // requestStoragePermission.
        U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bar-hiding flags are reapplied every time the window regains focus, so bars that
        // appeared while focus was elsewhere are hidden again.
        if (hasFocus) {
            hideStatusNavigationBar();
        }
    }

    /**
     * Implemented in the native library loaded by the static initialiser, and called from onCreate
     * with the activity's AssetManager.
     */
    public native void initreadFromAssets(AssetManager asset);

    //============================= SDK UI =============================//

    public String getAvailMemory() {// 获取android当前可用内存大小（MB）
        // Uses the SDK's stored context, not this activity. availMem is in bytes, and integer
        // division gives whole megabytes; for example, 3,221,225,472 bytes returns "3072". "-1" is
        // returned when the service is unavailable.
        ActivityManager am = (ActivityManager) U8SDK.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return mi.availMem / (1024 * 1024) + "";
        }
        return "-1";
    }
}
