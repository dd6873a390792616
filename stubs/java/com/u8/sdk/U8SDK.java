/*
 * Stand-in for the U8 channel framework (com.u8.sdk, shipped by the channel as a library): the hub between the
 * application, the channel's plug-ins and the game's U8InitListener. It reads the SDK params and the plug-in
 * names from assets/developer_config.properties, creates the application proxy at application stage and
 * hands the plug-ins' results on to the game.
 */
package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.u8.sdk.log.Log;
import com.u8.sdk.platform.U8InitListener;
import com.u8.sdk.verify.UToken;

public class U8SDK {
    private static final String TAG = "U8SDK";
    private static U8SDK instance;

    private Application application;
    private Activity context;
    private SDKParams sdkParams;
    private IApplicationListener applicationProxy;
    private U8InitListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    public void onAppAttachBaseContext(Application application, Context base) {
        this.application = application;
        this.sdkParams = new SDKParams(base);
        this.applicationProxy = (IApplicationListener) createPlugin("U8_APPLICATION_PROXY_NAME", null);
        if (applicationProxy != null) {
            applicationProxy.onProxyAttachBaseContext(base);
        }
    }

    public void onAppCreate(Application application) {
        this.application = application;
        if (applicationProxy != null) {
            applicationProxy.onProxyCreate();
        }
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        if (applicationProxy != null) {
            applicationProxy.onProxyConfigurationChanged(newConfig);
        }
    }

    public void onTerminate() {
        if (applicationProxy != null) {
            applicationProxy.onProxyTerminate();
        }
    }

    /** Creates the plug-in named by the config key, with an (Activity) constructor when an activity is given. */
    public Object createPlugin(String key, Activity activity) {
        String name = sdkParams.getString(key);
        if (name == null || name.isEmpty()) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(name);
            return activity == null ? cls.getConstructor().newInstance()
                    : cls.getConstructor(Activity.class).newInstance(activity);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "plug-in " + name + " is not in this build, skipped");
        } catch (Exception e) {
            Log.e(TAG, "plug-in " + name + " could not be created", e);
        }
        return null;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public void setListener(U8InitListener listener) {
        this.listener = listener;
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public String getCurrChannel() {
        return sdkParams.getString("U8_Channel");
    }

    public String getCustomParam() {
        return sdkParams.getString("U8_CustomParam");
    }

    public void setupWithParams(String params) {
        com.u8.sdk.plugin.U8Pay.getInstance().setupWithParams(params);
    }

    public void onInitResult(int code, String msg) {
        if (listener != null) {
            listener.onInitResult(code, msg);
        }
    }

    public void onLoginResult(String result) {
        if (listener != null) {
            listener.onLoginResult(1, new UToken(result));
        }
    }

    public void onLogout() {
        if (listener != null) {
            listener.onLogout();
        }
    }

    public void onPayResult(int code, String msg) {
        if (listener != null) {
            listener.onPayResult(code, msg);
        }
    }

    public void onPluginResult(int code, String msg) {
        if (listener != null) {
            listener.onPluginResult(code, msg);
        }
    }

    // No plug-in of this channel listens to the activity's lifecycle.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
