/*
 * Stand-in for the U8 framework's U8Platform: the API the game calls. init creates the activity-stage
 * plug-ins and reports the result; the calls are handed on to the user and pay plug-ins, the small-package calls
 * to the Lebian SDK (com.galtenor.assetsonly.LebianSdk), whose answers come back as plug-in results.
 */
package com.u8.sdk.platform;

import android.app.Activity;

import com.galtenor.assetsonly.IDownloadProportionCallback;
import com.galtenor.assetsonly.LebianSdk;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Analytics;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8Push;
import com.u8.sdk.plugin.U8User;

public class U8Platform {
    private static U8Platform instance;
    private String orderId = "";

    public static synchronized U8Platform getInstance() {
        if (instance == null) {
            instance = new U8Platform();
        }
        return instance;
    }

    public void init(Activity activity, U8InitListener listener) {
        U8SDK sdk = U8SDK.getInstance();
        sdk.setContext(activity);
        sdk.setListener(listener);
        U8User.getInstance().init();
        U8Pay.getInstance().init(activity);
        U8Push.getInstance().init();
        U8Analytics.getInstance().init();
        sdk.onInitResult(1, "init success");
    }

    public void login(Activity activity) {
        U8User.getInstance().login();
    }

    public void login(Activity activity, String customData) {
        U8User.getInstance().loginCustom(customData);
    }

    public void switchLogin() {
        U8User.getInstance().switchLogin();
    }

    public void logout() {
        U8User.getInstance().logout();
    }

    public void showAccountCenter() {
        U8User.getInstance().showAccountCenter();
    }

    public void submitExtraData(UserExtraData extraData) {
        U8User.getInstance().submitExtraData(extraData);
    }

    public void extend(int extendId, String data) {
        U8User.getInstance().extend(extendId, data);
    }

    public void exitSDK(final U8ExitListener listener) {
        if (U8User.getInstance().isSupport("exit")) {
            U8User.getInstance().exit();
            return;
        }
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onGameExit();
            }
        });
    }

    public void pay(Activity activity, PayParams params) {
        orderId = params.getOrderID();
        U8Pay.getInstance().pay(params);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSubChannelId() {
        return U8SDK.getInstance().getSDKParams().getString("U8_SubChannel");
    }

    public void setAvatarWithRoleId(String roleId, String url) {
    }

    /** "open" opens the download of the small package's remaining resources, any other value closes it. */
    public void openOrCloseDownload(String idName) {
        if ("open".equals(idName)) {
            LebianSdk.openDownload(U8SDK.getInstance().getContext());
        } else {
            LebianSdk.closeDownload(U8SDK.getInstance().getContext());
        }
    }

    /** Each proportion the downloader reports comes back as a plug-in result {"proportion":"N"}. */
    public void getDownloadProportionInfo() {
        LebianSdk.getDownloadProportion(U8SDK.getInstance().getContext(), new IDownloadProportionCallback() {
            @Override
            public void onDownloadProportion(int proportion) {
                U8SDK.getInstance().onPluginResult(1, "{\"proportion\":\"" + proportion + "\"}");
            }
        });
    }

    public void isSmallPkg() {
        boolean small = LebianSdk.isSmallPkg(U8SDK.getInstance().getContext());
        U8SDK.getInstance().onPluginResult(1, "{\"isSmallPkg\":\"" + small + "\"}");
    }

    public void showFirstDialog() {
        LebianSdk.showFirstDialog(U8SDK.getInstance().getContext());
    }
}
