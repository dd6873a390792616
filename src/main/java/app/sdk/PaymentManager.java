/*
 * Runs in-app payments for the SDK. chooseStore starts an asynchronous product-id query, picks the
 * first store module registered in ModuleRegistry (Google when none is found) and initializes it.
 * pay fills in player details and, on the main thread, routes by payMode and the remote TPayment
 * flag to a choice dialog, a web payment dialog or the store path. The store path validates the
 * request, looks up the store price, asks the server for a trade id and then starts the purchase
 * in the store module. Failures go to the registered PaymentListener and to a server log tagged
 * with sessionId and channel.
 */
package app.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.network.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentManager {
    /**
     * Generated once when the class loads, so every failure log sent during one process shares the
     * same id.
     */
    public static final String sessionId = UUID.randomUUID().toString();

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and only once, on the first getInstance call.
     */
    static class InstanceHolder {
        private static final PaymentManager INSTANCE = new PaymentManager();
    }

    public enum StoreChannel {
        GoogleIab,  //谷歌商店的支付
        OneStoreIab,// OneStore 支付商店
        HwIap,  //华为
        Oppo,
        Samsung,
        QooIap
    }

    /**
     * Null until chooseStore runs.
     */
    private StoreChannel store;
    private PaymentApi payModule;
    private List<String> productIds;
    /**
     * Sent with every server log; fetchCurrency also compares it with "google-play".
     */
    private String channel = "google-play";
    /**
     * True while a product request is in flight, so getProductIds does not start a second one.
     */
    private boolean productsLoading = false;
    /**
     * Read by pay: 1 forces store billing, 2 shows the choice dialog, and any other value opens
     * the web payment when tpaymentEnabled is set.
     */
    private int payMode;
    /**
     * Only setPayMode sets this, so until it is called pay always takes the store path.
     */
    private boolean tpaymentEnabled;
    private PaymentListener paymentListener;

    public static PaymentManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Config "sumAmountEventList" maps event tags to spend thresholds. Each tag whose threshold is
     * strictly below data.sum_amount, and which ConfigStore has no entry for, is tracked once and
     * then recorded. Example: {"pay_100":100,"pay_500":500} with sum_amount "250" fires only
     * pay_100; a later call with "600" fires only pay_500.
     */
    public void reportSumAmount(JSONObject payload) {
        JSONObject dataJSON = payload.optJSONObject("data");

        if (dataJSON == null) {
            return;
        }

        String sumAmountStr = dataJSON.optString("sum_amount");
        if (sumAmountStr == null) {
            return;
        }
        String sumAmountEventListStr = ConfigStore.get("sumAmountEventList");
        if (TextUtils.isEmpty(sumAmountEventListStr)) {
            return;
        }
        try {
            // An empty or non-numeric amount throws here and is caught below, so nothing is
            // tracked.
            float sumAmount = Float.parseFloat(sumAmountStr);

            JSONObject sumAmountEventListJson = new JSONObject(sumAmountEventListStr);
            List<String> sumAmountEventTagList = new ArrayList<>();
            for (Iterator iterator = sumAmountEventListJson.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                // A missing or non-numeric threshold becomes 99999999.0 and fires only if the
                // total exceeds it.
                double event = sumAmountEventListJson.optDouble(key, 99999999.0);
                if (event < sumAmount && ConfigStore.find(key) == null) {
                    sumAmountEventTagList.add(key);
                }
            }

            if (sumAmountEventTagList.isEmpty()) {
                return;
            }

            for (String sumAmountEventTag : sumAmountEventTagList) {
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put(sumAmountEventTag, sumAmountEventTag);
                SdkDataManager.getInstance().trackEvent(sumAmountEventTag, eventMap);
                // Recording the tag makes the find check above skip it on every later call.
                ConfigStore.put(sumAmountEventTag, "tracked");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PaymentApi getPayModule() {
        return payModule;
    }

    /**
     * Store priority is OneStore, Huawei, Oppo, Samsung, Qoo, then Google. Modules are looked up
     * by enum name, so the registered key must match the constant exactly. Call this before pay,
     * otherwise payModule is null and every store payment fails.
     */
    public void chooseStore() {
        queryProducts();

        // OneStore 支付商店
        if (ModuleRegistry.getInstance().getModule(StoreChannel.OneStoreIab.name()) != null) {
            store = StoreChannel.OneStoreIab;
            channel = "onestore";
        } else if (ModuleRegistry.getInstance().getModule(StoreChannel.HwIap.name()) != null) {
            //华为
            store = StoreChannel.HwIap;
            channel = "huawei";
        } else if (ModuleRegistry.getInstance().getModule(StoreChannel.Oppo.name()) != null) {
            //oppo 商店
            store = StoreChannel.Oppo;
            channel = "oppo";
        } else if (ModuleRegistry.getInstance().getModule(StoreChannel.Samsung.name()) != null) {
            //三星商店
            store = StoreChannel.Samsung;
            channel = "samsung";
        } else if (ModuleRegistry.getInstance().getModule(StoreChannel.QooIap.name()) != null) {
            store = StoreChannel.QooIap;
            channel = "qoo";
        } else {
            //默认使用谷歌商店
            store = StoreChannel.GoogleIab;
            channel = "google-play";
        }

        Log.e("PaySdk", "Pay with " + store.name());
        // Google is chosen without checking that its module exists, so this can still be null; the
        // module is then left uninitialized and only a server log is sent.
        payModule = (PaymentApi) ModuleRegistry.getInstance().getModule(store.name());
        if (payModule == null) {
            ApiRequestFactory.sendLogger("", "Pay module: " + store.name() + " is not initialized", channel).start();
            return;
        }
        payModule.init();
    }

    /**
     * Swaps in a new list when the current one is null or already filled, but keeps an empty one.
     * The callback reads the productIds field when the response arrives, so it fills whichever
     * list is current at that time.
     */
    private void queryProducts() {
        if (productIds == null || !productIds.isEmpty())
            productIds = new ArrayList<>();
        HttpRequest httpRequest = ApiRequestFactory.tradeProducts();
        httpRequest.setListener(new HttpCallback() {
            @Override
            public void onStart(HttpRequest request) {
                productsLoading = true;
            }

            @Override
            public void onResponse(HttpRequest request, JSONObject payload) {
                productsLoading = false;
                // Any other result code leaves the list unchanged but still clears the loading
                // flag.
                if (payload.optInt("resultCode") == 200) {
                    // A list that another response has already filled is kept as is, so ids are
                    // not added twice.
                    if (!productIds.isEmpty())
                        return;
                    JSONArray jsonArray = payload.optJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String id = jsonArray.optJSONObject(i).optString("product_id");
                        // Entries without a product_id are skipped.
                        if (!TextUtils.isEmpty(id))
                            productIds.add(id);
                    }
                }
            }

            @Override
            public void onError(HttpRequest request, Exception exception) {
                exception.printStackTrace();
                productsLoading = false;
            }
        });
        httpRequest.start();
    }

    /**
     * Returns the live list, which may still be empty; when it is empty and no request is running,
     * a new query starts and fills this list later.
     */
    public List<String> getProductIds() {
        if (productIds.isEmpty() && !productsLoading) {
            DebugLog.log("products is empty");
            queryProducts();
        }
        return productIds;
    }

    /**
     * When no store module has been chosen yet, only this class keeps the listener; chooseStore
     * does not pass it on later.
     */
    public void setPaymentListener(PaymentListener paymentListener) {
        this.paymentListener = paymentListener;
        if (payModule != null)
            payModule.setPaymentListener(paymentListener);
    }

    public void setPayMode(int payMode) {
        // The flag is read again from config on every call.
        tpaymentEnabled = "1".equals(ConfigStore.get("isOpenTPayment"));
        this.payMode = payMode;
    }

    /**
     * The passed object is changed in place before the switch to the main thread, where the choice
     * dialog must be built.
     */
    public void pay(PaymentParam paymentParam) {

        //填充玩家的信息
        final PaymentParam param = fillUserInfo(paymentParam);
        //判断该用那个支付方式
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                //开启扩展渠道支付，并且支付不使用内购才
                if (tpaymentEnabled && payMode != 1) {
                    if (payMode == 2) {
                        showPayDialog(param);
                    } else {
                        payOther(param);
                    }
                } else {
                    payWithIap(param);
                }
            }
        });
    }

    public void bindActivity(Activity activity) {
        // Does nothing before chooseStore has set a module.
        if (payModule != null)
            payModule.onAttach(activity);
    }

    /**
     * Cancel reports "Payment Canceled", the store button takes the store path and the other
     * button opens the web payment. Without a current activity it returns without telling the
     * listener.
     */
    private void showPayDialog(final PaymentParam param) {
        Activity currentActivity = ActivityTracker.getCurrentActivity();
        if (currentActivity == null) {
            DebugLog.log("Failure showing PayDialog with null activity");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, 0);
        builder.setMessage(ResourceUtil.getStringId(currentActivity.getApplicationContext(), "quatetia_payment_select_msg"));
        builder.setNeutralButton(ResourceUtil.getStringId(currentActivity.getApplicationContext(), "quatetia_payment_option_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (paymentListener != null) {
                    paymentListener.paymentFailed("Payment Canceled");
                }
            }
        });
        builder.setNegativeButton(ResourceUtil.getStringId(currentActivity.getApplicationContext(), "quatetia_payment_option_store"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                payWithIap(param);
            }
        });
        builder.setPositiveButton(ResourceUtil.getStringId(currentActivity.getApplicationContext(), "quatetia_payment_option_other"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                payOther(param);
            }
        });
        builder.show();
    }

    /**
     * Checks run in order: null param, empty product id, then a missing or unsupported module.
     * Each failure tells the listener and logs to the server. On success, paymentStart is sent
     * before the asynchronous chain fetchCurrency, requestOrderId and payModule.pay begins.
     */
    private void payWithIap(PaymentParam paymentParam) {
        if (paymentParam == null) {
            DebugLog.log("Payment failed without payment param");
            ApiRequestFactory.sendLogger(sessionId, "Payment param is null", channel).start();
            if (paymentListener != null) {
                paymentListener.paymentFailed("Payment param is null");
            }
            return;
        }
        if (TextUtils.isEmpty(paymentParam.getProductId())) {
            DebugLog.log("Payment product id is empty");
            ApiRequestFactory.sendLogger(sessionId, "Payment product id is empty", channel).start();
            if (paymentListener != null) {
                paymentListener.paymentFailed("Payment product id is empty");
            }
            return;
        }
        if (payModule == null || !payModule.isSupported()) {
            DebugLog.log("Failure paying with IAB");
            if (paymentListener != null) {
                paymentListener.paymentFailed(payModule == null ? "Payment modular is setup properly" : "Payment service is initialized unsuccessfully");
            }
            ApiRequestFactory.sendLogger(sessionId, payModule == null ? "Payment modular is setup improperly" : "Payment service is initialized unsuccessfully", channel).start();
            return;
        }
        if (paymentListener != null) {
            paymentListener.paymentStart(paymentParam.getProductId());
        }
        fetchCurrency(paymentParam);
    }

    private void payOther(PaymentParam paymentParam) {
        Activity activity = ActivityTracker.getCurrentActivity();
        // An error from the web dialog is reported as a failure; closing it reports
        // otherPaymentFinish, whatever the outcome.
        PaymentWebDialog.show(activity, paymentParam, new PaymentWebDialog.PaymentCallback() {
            @Override
            public void onPaymentError(String msg) {
                if (paymentListener != null) {
                    paymentListener.paymentFailed(msg);
                }
            }

            @Override
            public void onPaymentClosed() {
                if (paymentListener != null) {
                    paymentListener.otherPaymentFinish();
                }
            }
        });
    }

    /**
     * Changes and returns the same object; it is static so it can be used without the singleton.
     */
    public static PaymentParam fillUserInfo(PaymentParam paymentParam) {
        SdkDataManager dataManager = SdkDataManager.getInstance();
        paymentParam.setAccountId(dataManager.getAccountId());
        paymentParam.setServerId(dataManager.getServerId());
        paymentParam.setServerName(dataManager.getServerName());
        paymentParam.setRoleId(dataManager.getRoleId());
        paymentParam.setRoleName(dataManager.getRoleName());
        return paymentParam;
    }

    /**
     * Only on the Google channel does an empty currency code stop the flow, and then only a server
     * log is sent. Other stores go on with whatever they return.
     */
    private void fetchCurrency(final PaymentParam param) {
        payModule.queryPrice(param.getProductId(), new PriceCallback() {
            @Override
            public void onSuccess(String currencyCode, String amount) {
                if (TextUtils.isEmpty(currencyCode) && channel.equals("google-play")) {
                    DebugLog.log("Failed to get currency code from google iab:" + param.getProductId());
                    ApiRequestFactory.sendLogger(sessionId, "Failed to get currency code from google iab:" + param.getProductId(), channel).start();
                    return;
                }
                // The store's own currency and amount are saved on the param for the order
                // request.
                param.setOriginalCurrencyCode(currencyCode);
                param.setOriginalAmount(amount);
                requestOrderId(param);
            }
        });
    }

    private void requestOrderId(final PaymentParam param) {
        // The order is created on the server under the module's channel name, which is not the
        // same as the channel field.
        HttpRequest httpRequest = ApiRequestFactory.tradeId(param, payModule.getChannelName());
        httpRequest.setListener(new HttpCallback() {
            @Override
            public void onStart(HttpRequest request) {
                DebugLog.log("Start getting order id");
            }

            @Override
            public void onResponse(HttpRequest request, JSONObject payload) {
                if (payload.optInt("resultCode") == 200) {
                    JSONObject data = payload.optJSONObject("data");
                    String tradeId = data.optString("tradeId");
                    String pendingProductId = data.optString("productId");
                    // The server may return a product other than the one requested; for example,
                    // requesting "gem_10" and getting "gem_50" back ends the payment. The server
                    // log is sent only when a listener is set.
                    if (!param.getProductId().equals(pendingProductId)) {
                        String msg = String.format("正在进行交易的商品id不一致 Pending Id %s and Received id %s", param.getProductId(), pendingProductId);
                        DebugLog.log(msg);
                        if (paymentListener != null) {
                            paymentListener.paymentFailed(msg);
                            ApiRequestFactory.sendLogger(sessionId, msg, channel).start();
                        }
                        return ;
                    }
                    param.setOrderId(tradeId);
                    // The purchase is started on the main thread, whichever thread delivers this
                    // response.
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            payModule.pay(param);
                        }
                    });
                } else if (paymentListener != null) {
                    paymentListener.paymentFailed(payload.optString("message"));
                    ApiRequestFactory.sendLogger(sessionId, payload.optString("message"), channel).start();
                }
            }

            @Override
            public void onError(HttpRequest request, Exception exception) {
                if (paymentListener != null) {
                    paymentListener.paymentFailed(exception.getLocalizedMessage());
                }
                exception.printStackTrace();
                ApiRequestFactory.sendLogger(sessionId, "Failed to get order id_" + exception.getLocalizedMessage(), channel).start();
            }
        });
        httpRequest.start();
    }

    /**
     * Forwards results so the store module can finish its purchase flow; it does nothing before
     * chooseStore.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        if (payModule != null) {
            payModule.onActivityResult(requestCode, resultCode, resultData);
        }
    }

}
