/*
 * Bridges the U8 framework to QuatetiaSDK. initSDK registers the init, account, payment and
 * chat-masking listeners, and the other public methods forward login, logout, role data, payment
 * and extension requests. A successful login is held in shared fields and is reported to U8SDK
 * only once the game has supplied custom data through loginCustom, so the two can arrive in either
 * order. Payment outcomes come back later through the payment listener as U8 result codes.
 */
package com.u8.sdk;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.wordsmasking.ChatMaskingFilterCallback;
import com.quatetia.wordsmasking.ChatMaskingShieldCallback;
import com.quatetia.wordsmasking.WordsMasking;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TianyouSDK {

    private static TianyouSDK instance = null;

    /**
     * Lazily creates the single instance with double-checked locking. The pay, user and
     * application wrappers all reach the shared login state through it.
     */
    public static TianyouSDK getInstance() {
        if (instance == null) {
            synchronized (TianyouSDK.class) {
                if (instance == null) {
                    instance = new TianyouSDK();
                }
            }
        }

        return instance;
    }

    private String loginCustomData = ""; // 客户端传参
    private String accountId = ""; // 账号id
    private String token = ""; // 登录token
    /**
     * isLogined gates loginCustom: true means accountId and token hold the last successful login
     * and can be reported without showing the login view again.
     */
    private boolean isLogined = false; // 标记为登录状态

    private TianyouSDK() {
    }

    public void initSDK() {
        String clientId = U8SDK.getInstance().getSDKParams().getString("TY_clientId");

        // 初始化SDK
        QuatetiaSDK.init(U8SDK.getInstance().getApplication(), clientId, new InitializeListener() {
            // Both init callbacks are empty, so init success or failure is never reported to
            // U8SDK, and nothing in this class waits for them.
            @Override
            public void onInitializeSuccess() {
            }

            @Override
            public void onInitializeFailure(String s) {
            }
        });

        // 设置账号监听
        QuatetiaSDK.setAccountListener(new AccountListener() {

            // 账号登录成功会回调该方法
            @Override
            public void didLoginSuccess(String accountId, String token) {
                // The credentials are stored first so that, when loginCustomData is still empty, a
                // later loginCustom call can build the result from these fields instead of logging
                // in again.
                TianyouSDK.this.isLogined = true;
                TianyouSDK.this.accountId = accountId;
                TianyouSDK.this.token = token;

                try {
                    JSONObject user = new JSONObject();

                    user.put("accountId", TianyouSDK.this.accountId);
                    user.put("token", TianyouSDK.this.token);

                    // 只有客户端已传参时才上报登录结果，否则等待loginCustom调用
                    if (!TextUtils.isEmpty(loginCustomData)) {
                        // loginCustomData must be a JSON object string. For example, {"zone":1}
                        // yields {"accountId":…,"token":…,"ext":{"zone":1}}. Text that is not a
                        // JSON object throws JSONException, which is caught below, and no result
                        // is sent.
                        user.put("ext", new JSONObject(loginCustomData));
                        U8SDK.getInstance().onLoginResult(user.toString());
                    }

                } catch (JSONException e) {
                    // A JSON failure only prints the stack trace, and the login state set above
                    // stays true.
                    e.printStackTrace();
                }
            }

            // 登录账号被删除时回调该方法
            @Override
            public void didAccountDeleted(String accountId) {

            }

            // 账号登出回调该方法
            @Override
            public void didLogout() {
                TianyouSDK.this.isLogined = false;
                // Clearing the custom data means the next login success waits for a fresh
                // loginCustom call before it reports anything.
                TianyouSDK.this.loginCustomData = "";
                U8SDK.getInstance().onLogout();
            }

            // 账号绑定成功回调
            @Override
            public void didBindSuccess(String accountId, String token) {

            }
        });

        // 设置支付的回调
        QuatetiaSDK.setPaymentListener(new PaymentListener() {
            @Override
            public void paymentStart(String productId) {

            }

            @Override
            public void paymentSuccess(String s) {
                U8SDK.getInstance().onPayResult(10, s); // 10: paid (the game's OnPaySuc code 1)
            }

            // 支付失败返回该方法
            @Override
            public void paymentFailed(String s) {
                U8SDK.getInstance().onPayResult(11, s); // 11: failed
            }

            @Override
            public void otherPaymentFinish() {
                U8SDK.getInstance().onPayResult(34, "Other payment finished"); // 34: unknown here, the server delivers
            }

            // 帮手初始化失败调用该方法
            @Override
            public void setupHelperFailed(String s) {
                // A helper setup failure is reported with the same code as a payment failure.
                U8SDK.getInstance().onPayResult(11, s);
            }
        });

        // 设置聊天屏蔽监听
        WordsMasking.setChatMessageMaskingCallback(new ChatMaskingFilterCallback() {
            // Both masking callbacks are registered empty, so filtered or shielded chat results
            // are discarded.
            @Override
            public void OnFiltered(String s) {

            }
        }, new ChatMaskingShieldCallback() {
            @Override
            public void OnShielded(String s) {

            }
        });
    }

    public void login() {
        QuatetiaSDK.showLoginView();
    }

    /**
     * Records the custom data first. If already logged in, it reports the stored credentials with
     * this data as ext at once. Otherwise it opens the login view, and the account listener
     * reports once login succeeds. An empty customData suppresses the report on both paths.
     */
    public void loginCustom(String customData) {
        loginCustomData = customData;
        if (isLogined) {
            try {
                JSONObject user = new JSONObject();

                user.put("accountId", accountId);
                user.put("token", token);

                if (!TextUtils.isEmpty(loginCustomData)) {
                    user.put("ext", new JSONObject(loginCustomData));
                    U8SDK.getInstance().onLoginResult(user.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            login();
        }
    }

    public void logout() {
        // Clears the flag locally before asking QuatetiaSDK to log out. loginCustomData is cleared
        // only in the didLogout callback.
        isLogined = false;
        QuatetiaSDK.logout();
    }

    public void submitExtraData(UserExtraData extraData) {
        // Appending an empty string turns the server id into text, e.g. 1001 becomes "1001".
        String serverId = extraData.getServerID() + "";
        String serverName = extraData.getServerName();
        String roleId = extraData.getRoleID();
        String roleName = extraData.getRoleName();
        String level = extraData.getRoleLevel();


        // Data types other than 1 to 4 match no case, and nothing is reported.
        switch (extraData.getDataType()) {
            // 1-选择服务器
            case 1:
                QuatetiaSDK.selectGameServer(serverId, serverName);
                break;
            // 2-创建角色
            case 2:
                QuatetiaSDK.createGameRole(roleId, roleName);
                break;
            // 3-进入游戏
            case 3:
                // level must be a decimal integer string: "15" is passed as 15, while null or
                // "Lv15" throws NumberFormatException out of this method.
                QuatetiaSDK.enterGame(roleId, roleName, Integer.parseInt(level));
                break;
            // 4-角色升级
            case 4:
                QuatetiaSDK.roleLevelUpgrade(Integer.parseInt(level));
                break;
        }
    }

    public void pay(PayParams payParams) {
        String productId = payParams.getProductId();
        String orderId = payParams.getOrderID();

        // The price is sent as String.valueOf of whatever getPrice returns, with the currency
        // fixed to USD and the U8 order id passed along. The outcome arrives later through the
        // payment listener.
        PaymentParam param = new PaymentParam(productId, String.valueOf(payParams.getPrice()), "USD", orderId);

        QuatetiaSDK.paymentDefault(param);
    }

    public void extend(int extendId, String data) {
        // Only ids 2 and 3 are handled, and any other id is ignored.
        switch (extendId) {
            // 2-事件统计
            case 2:
                try {
                    // data must be a JSON object with fields eventName and eventValue. For
                    // example, {"eventName":"tutorial","eventValue":"done"} tracks event tutorial
                    // with payload {tutorial=done}. Bad JSON or a missing field is caught, and
                    // nothing is tracked.
                    JSONObject dataObj = new JSONObject(data);
                    String eventName = dataObj.getString("eventName");
                    String eventValue = dataObj.getString("eventValue");

                    Map<String, Object> payload = new HashMap<String, Object>();
                    payload.put(eventName, eventValue);
                    QuatetiaSDK.trackEvent(eventName, payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // 3-打开URL
            case 3:
                // data is parsed as a URI without any check and opened with ACTION_VIEW from the
                // U8 context. If no activity can handle it, startActivity throws
                // ActivityNotFoundException.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri url = Uri.parse(data);
                intent.setData(url);
                U8SDK.getInstance().getContext().startActivity(intent);
                break;
        }
    }
}
