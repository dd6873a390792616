package app.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.EncryptUtil;
import com.quatetia.sdk.util.UtilActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A process-wide singleton, reached through getInstance, whose listeners all share the fields
 * below.
 */
public class GoogleIabPayment {
    private BillingClient billingClient;
    private PaymentListener paymentListener;
    private PaymentParam currentParam;
    /**
     * Maps a product id to true while a purchase flow for it is running; each failure or consume
     * path writes false back.
     */
    private HashMap<String, Boolean> purchaseFlags = new HashMap<>();
    public static final String iabTypeName = UtilActivity.ActionType.GoogleIab.name();
    /**
     * A pre-registration reward purchase that had no cached order when the purchases were scanned;
     * handleRoleCreated validates it later.
     */
    private Purchase pendingPurchase; // 待补单
    /**
     * Product id mapped to a map with the keys "currencyCode" and "amount", filled only for
     * products that have a one-time offer.
     */
    private final Map<String, Map<String, String>> productPriceInfo = new HashMap<>(); //商品币种和价格
    /**
     * Filled both by the bulk query after setup and by the single-product query made before a
     * billing flow.
     */
    private final Map<String, ProductDetails> productDetailsCache = new HashMap<>(); //商品信息缓存

    /**
     * Holds the last setup failure code already reported. It starts at -100, which matches none of
     * the library's response codes, so the first reportable failure is always sent.
     */
    private int lastSetupErrorCode = -100;

    private GoogleIabPayment() {
    }

    /**
     * False before startBillingConnection has built a client, or while the client is not
     * connected.
     */
    public boolean isBillingReady() {
        return billingClient != null && billingClient.isReady();
    }

    public void startBillingConnection() {
        // Builds a new client on each call, with pending one-time purchases enabled and
        // purchasesUpdatedListener receiving the results of every billing flow.
        billingClient = BillingClient.newBuilder(ActivityTracker.getContext())
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .build()
                )
                .setListener(purchasesUpdatedListener)
                .build();
        billingClient.startConnection(billingStateListener);
    }

    public static GoogleIabPayment getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    static class InstanceHolder {
        public static final GoogleIabPayment instance = new GoogleIabPayment();
    }

    public void setPaymentListener(PaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    private final BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // On a successful connection, purchases left unconsumed are handled first, and then
            // the details and prices of every known product are loaded.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                DebugLog.log("Setup Google IAB success");
                queryUnconsumedPurchases();
                queryAllProductDetails();
            } else {
                DebugLog.log("Setup Google IAB failure " + billingResult.getDebugMessage());
                // FEATURE_NOT_SUPPORTED and BILLING_UNAVAILABLE are only logged, and the listener
                // is not told.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED &&
                    billingResult.getResponseCode() != BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                ) {
                    if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTING) {
                        // Each failure code is reported once in a row. For example, two failures
                        // in a row with the same code notify the listener and the server only
                        // once, and a different code is reported again.
                        if (lastSetupErrorCode != billingResult.getResponseCode()) {
                            if (paymentListener != null)
                                paymentListener.setupHelperFailed(billingResult.getDebugMessage());
                            ApiRequestFactory.sendLogger(PaymentManager.sessionId, "billing_client_init_failure: " + billingResult.getResponseCode() + "," + billingResult.getDebugMessage(), "google-play").start();
                            lastSetupErrorCode = billingResult.getResponseCode();
                        }
                    }
                }
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            DebugLog.log("Google IAB connection cut down, tried to reconnect");
            // Reconnects on the main thread after a delay of 10. The client is restarted only if
            // it is CLOSED or DISCONNECTED, so a connection already in progress is not started
            // twice.
            ThreadUtil.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (billingClient.getConnectionState() == BillingClient.ConnectionState.CLOSED
                            || billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
                        billingClient.startConnection(billingStateListener);
                    }
                }
            }, 10);
        }
    };

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // A failure that arrives when no order was started from here is dropped without
                // any log or report.
                if (currentParam == null) return;

                // Clearing the flag here also lets the queryUnconsumedPurchases call in the
                // ITEM_ALREADY_OWNED branch pass its active-purchase guard.
                purchaseFlags.put(currentParam.getProductId(), false);
                if (paymentListener != null)
                    paymentListener.paymentFailed(billingResult.getDebugMessage());
            }

            // A failure has already been reported above and now goes on to one of the two branches
            // below for server logging.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && currentParam != null) {
                ApiRequestFactory.sendFail(currentParam.getOrderId(), billingResult.getDebugMessage(), "google-play").start();
                // When the product is already owned, a rescan picks up the earlier unconsumed
                // purchase so it is validated and consumed.
                queryUnconsumedPurchases();
            } else {
                if (currentParam != null) {
                    ApiRequestFactory.sendFail(currentParam.getOrderId(), billingResult.getDebugMessage(), "google-play").start();
                }
                DebugLog.log(String.format("Purchase update error code : %d, msg: %s",
                        billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }
        }
    };

    /**
     * Reschedules itself on the main thread, with a delay of 10 each time, until PaymentManager
     * has product ids, and then asks for all of them in a single request.
     */
    private void queryAllProductDetails() {
        // product ids are not known yet, retry later
        if (PaymentManager.getInstance().getProductIds().isEmpty()) {
            ThreadUtil.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    queryAllProductDetails();
                }
            }, 10);

            return;
        }

        final List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        for (String id : PaymentManager.getInstance().getProductIds()) {
            // Any id whose builder throws is skipped, so the query still covers the remaining ids.
            try {
                skuList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(id)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                );
            } catch (Exception e) {
                continue;
            }
        }
        QueryProductDetailsParams skuDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(skuList)
                        .build();
        billingClient.queryProductDetailsAsync(skuDetailsParams, (billingResult, productDetailsList) -> {
            onProductDetailsQueried(billingResult, productDetailsList);
        });
    }

    /**
     * The list arrives untyped and each element is cast to ProductDetails.
     */
    private void onProductDetailsQueried(BillingResult billingResult, List productDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (productDetailsList.isEmpty()) {
                DebugLog.log("Querying product detail info list is empty");
            } else {
                for (Object skuDetail : productDetailsList) {
                    ProductDetails details = (ProductDetails) skuDetail;
                    // Details are cached even when there is no one-time offer, but such products
                    // get no entry in productPriceInfo.
                    productDetailsCache.put(details.getProductId(), details);
                    Map<String, String> priceInfos = new HashMap<>();
                    if (details.getOneTimePurchaseOfferDetails() == null) {
                        continue;
                    }
                    priceInfos.put("currencyCode", details.getOneTimePurchaseOfferDetails()
                            .getPriceCurrencyCode());
                    // Micros are converted to units. For example, 1990000 micros / 1000.0 / 1000.0
                    // = 1.99, stored as "1.99".
                    priceInfos.put("amount", String.valueOf(details.getOneTimePurchaseOfferDetails()
                            .getPriceAmountMicros() / 1000.0 / 1000.0));
                    productPriceInfo.put(details.getProductId(), priceInfos);
                }
            }

        } else {
            DebugLog.log("Querying product detail info failure:" + billingResult.getDebugMessage());
        }
    }

    //获取价格信息
    public Map<String, Map<String, String>> getProductPriceInfo() {
        // Returns null, not an empty map, until at least one price has been loaded. After that it
        // returns the live map.
        if (productPriceInfo.isEmpty()) {
            return null;
        }
        return productPriceInfo;
    }

    //购买成功需要验证接口
    private void handlePurchase(final Purchase purchase) {
        final String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        PaymentParam param = findOrderById(orderId);

        if (param == null) {
            DebugLog.log("Cached order " + orderId + " is not found");
            ApiRequestFactory.sendFail(purchase.getAccountIdentifiers().getObfuscatedProfileId(), "Cached order is not found", "google-play").start();
            // Falls back to the order started in this session when the purchase includes its
            // product. Otherwise the purchase is dropped here, and it stays unconsumed until a
            // later rescan.
            if (currentParam != null && purchase.getProducts().contains(currentParam.getProductId())) {
                param = currentParam;
            } else {
                if (paymentListener != null) {
                    paymentListener.paymentFailed("Cached order " + orderId + " is not found");
                }
                return;
            }
        }

        ProductDetails productDetails = productDetailsCache.get(param.getProductId());
        if (productDetails != null) {
            // The store's price and currency are recorded so that consumption can report them. An
            // amount of 1990000 micros becomes "1.99".
            param.setOriginalCurrencyCode(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            param.setOriginalAmount(String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000.0 / 1000.0));
        }
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            param.setIsPending("true");
        }
        param.setToken(purchase.getPurchaseToken());
        param.setPayload(purchase.getAccountIdentifiers().getObfuscatedProfileId());
        param.setTransactionId(purchase.getOrderId());

        // The token must be cached before validation starts, because the consume callback finds
        // the order by purchase token.
        cacheOrder(param);
        //1.客户端发送数据到服务器
        validatePurchase(purchase, param, "true");

        // The success report is sent as soon as validation has been started, before the server has
        // answered.
        ApiRequestFactory.sendSuccess(orderId, param.toJSON().toString(), "google-play").start();
    }

    /**
     * Replaces any cached entry with the same order id and appends the new one at the end. For
     * example, a cache of [A, B] saved with a new A becomes [B, A]. An empty order id never
     * matches, so such entries are only ever appended.
     */
    private void cacheOrder(PaymentParam param) {
        List<PaymentParam> cachedOrders = loadCachedOrders();
        if (cachedOrders == null) {
            cachedOrders = new ArrayList<>();
        }
        PaymentParam originalParam = findOrderById(param.getOrderId());
        if (!cachedOrders.isEmpty() && originalParam != null) {
            cachedOrders.removeIf(cached -> param.getOrderId().equals(cached.getOrderId()));
        }

        cachedOrders.add(param);
        final String orderJson = JsonUtils.toJson(cachedOrders);
        ConfigStore.save("gOrders", orderJson);
    }

    private PaymentParam findOrderById(String orderId) {
        List<PaymentParam> cachedOrders = loadCachedOrders();
        // A missing cache or an empty id gives null, so orders with an empty id can only be found
        // through findOrderByToken.
        if (cachedOrders == null || TextUtils.isEmpty(orderId)) {
            return null;
        }

        for (PaymentParam cachedOrder : cachedOrders) {
            if (orderId.equals(cachedOrder.getOrderId())) {
                return cachedOrder;
            }
        }

        return null;
    }

    /**
     * Used by the consume callback and for pre-registration rewards, whose orders have an empty
     * order id.
     */
    private PaymentParam findOrderByToken(String purchaseToken) {
        List<PaymentParam> cachedOrders = loadCachedOrders();
        if (cachedOrders == null || TextUtils.isEmpty(purchaseToken)) {
            return null;
        }

        for (PaymentParam cachedOrder : cachedOrders) {
            if (purchaseToken.equals(cachedOrder.getToken())) {
                return cachedOrder;
            }
        }

        return null;
    }

    /**
     * Reads and parses the whole "gOrders" list on every call, so every lookup sees the latest
     * saved state.
     */
    private List<PaymentParam> loadCachedOrders() {
        final String paramsJson = ConfigStore.get("gOrders", null);
        final TypeToken<List<PaymentParam>> ty = new TypeToken<List<PaymentParam>>() {
        };
        return JsonUtils.<PaymentParam>fromJsonList(paramsJson, ty.getType());
    }

    private void removeCachedOrder(String orderId) {
        List<PaymentParam> cachedOrders = loadCachedOrders();
        if (cachedOrders == null) {
            return;
        }

        boolean removed = false;
        // Removes only the first matching entry. The list is saved back only when something was
        // removed.
        for (int i = 0; i < cachedOrders.size(); i++) {
            if (orderId.equals(cachedOrders.get(i).getOrderId())) {
                cachedOrders.remove(i);
                removed = true;
                break;
            }
        }

        if (removed) {
            ConfigStore.save("gOrders", JsonUtils.toJson(cachedOrders));
        }
    }

    // 验证是否购买成功
    private void validatePurchase(final Purchase purchase, final PaymentParam param, String isReward) {

        // A purchase that is pending or in any state other than PURCHASED is not sent to the
        // server. Its flag is cleared so the user can try again, and it is picked up by a later
        // scan once it completes.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            // The pending toast is shown only when an order was started in this session and a
            // listener is set.
            if (currentParam != null && paymentListener != null) {

                ThreadUtil.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActivityTracker.getContext(), ResourceUtil.getStringId(ActivityTracker.getContext(), "quatetia_payment_pending"), Toast.LENGTH_SHORT).show();
                    }
                }, 1);
            }
            purchaseFlags.put(param.getProductId(), false);
            DebugLog.log(String.format("Can not validate purchase which is not in right state: %d", purchase.getPurchaseState()));
            return;
        }

        // isReward is passed through as given: "true" from handlePurchase and handleRoleCreated,
        // and "false" from the unconsumed-purchase scan.
        HttpRequest validateReq = ApiRequestFactory.verifyGooglePlay(param, isReward);
        validateReq.setServerName(param.getOrderId());

        validateReq.setListener(new HttpCallback() {
            @Override
            public void onStart(HttpRequest req) {
                DebugLog.log("start validating purchase " + param.getOrderId());
            }

            @Override
            public void onResponse(HttpRequest req, JSONObject response) {
                int resultCode = response.optInt("resultCode");
                // The server result codes 200 and 40006 are both treated as success, and only
                // these two lead to consumption.
                if (resultCode == 200 || resultCode == 40006) {
                    DebugLog.log("Order " + param.getOrderId() + ", payment validate successs");
                    // Consumption starts before the listener hears of success. The cached order is
                    // removed only later, in consumeListener.
                    consumePurchase(purchase);

                    if (paymentListener != null) {
                        paymentListener.paymentSuccess(param.getProductId());
                    }
                    PaymentManager.getInstance().reportSumAmount(response);
                } else {
                    DebugLog.log("Order " + param.getOrderId() + ", payment validate failure");
                    if (paymentListener != null)
                        paymentListener.paymentFailed("Validation error code " + resultCode);
                    reportFailure("Validation error code " + resultCode);
                }
            }

            @Override
            public void onError(HttpRequest req, Exception error) {
                DebugLog.log("Order " + param.getOrderId() + ", payment validate failure");
                if (paymentListener != null)
                    paymentListener.paymentFailed(error.getLocalizedMessage());
                reportFailure(error.getLocalizedMessage());
            }

            private void reportFailure(String error) {
                // On failure the order stays cached and unconsumed, so the next scan of unconsumed
                // purchases validates it again.
                purchaseFlags.put(param.getProductId(), false);
                ApiRequestFactory.sendFail(param.getOrderId(), param.toJSON().toString() + ", validation failed, "+error, "google-play").start();
            }
        });
        validateReq.start();
    }

    // 消耗订单
    private void consumePurchase(final Purchase purchase) {
        // Only purchased items can be consumed. For any other state, the current product's flag is
        // cleared and the listener is told.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            if (currentParam != null) {
                purchaseFlags.put(currentParam.getProductId(), false);
            }
            if (paymentListener != null && currentParam != null) {
                paymentListener.paymentFailed("Can not consumed purchase which is not in right state");
            }
            DebugLog.log(String.format("Can not consumed purchase which is not in right state: %d", purchase.getPurchaseState()));
            return;
        }

        // consumeAsync is always issued from the main thread, whichever thread the validation
        // response arrived on.
        ThreadUtil.runOnMainThread(() -> doConsume(purchase));
    }

    private void doConsume(final Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.consumeAsync(consumeParams, consumeListener);
    }

    private final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            // The order is found by purchase token, because the consume result carries only the
            // token.
            PaymentParam param = findOrderByToken(purchaseToken);

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (param != null) {
                    DebugLog.log("Successfully consumed " + param.getOrderId());
                    // The cached order is removed only after a successful consume, so a failed
                    // consume leaves it to be retried by a later scan.
                    removeCachedOrder(param.getOrderId());
                    // An empty order id marks a pre-registration gift built in handleRoleCreated.
                    // It is tracked as a gift event and returns before the flag is reset at the
                    // end of this method.
                    if (TextUtils.isEmpty(param.getOrderId())) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("gift", "pre-register");
                        SdkDataManager.getInstance().trackEvent("gift", map);
                        return;
                    } else {
                        try {
                            // Reports the store price in its own currency. If that value is
                            // missing or will not parse, it falls back to the order's own amount
                            // and currency.
                            SdkDataManager.getInstance().trackPurchase(
                                    Double.parseDouble(param.getOriginalAmount()), param.getOriginalCurrencyCode());
                        } catch (Exception e) {
                            e.printStackTrace();
                            SdkDataManager.getInstance().trackPurchase(
                                    Double.parseDouble(param.getAmount()), param.getCurrencyCode());
                        }
                        ApiRequestFactory.sendConsumption(param.getOrderId(), param.toJSON().toString(), "google-play").start();

                    }
                }
            } else {
                if (paymentListener != null)
                    paymentListener.paymentFailed(billingResult.getDebugMessage());
                if (param != null) {
                    ApiRequestFactory.sendFail(param.getOrderId(), "Consuming failed, " + billingResult.getDebugMessage(), "google-play").start();
                }
            }

            // Ends the purchase flow of the order started in this session, whichever purchase was
            // consumed.
            if (currentParam != null) {
                purchaseFlags.put(currentParam.getProductId(), false);
            }
        }
    };

    /**
     * Prevents overlapping scans. The scan callback sets it back to false.
     */
    private boolean checkingUnconsumed = false;

    public void queryUnconsumedPurchases() {
        if (billingClient == null || !billingClient.isReady()) return;
        if (checkingUnconsumed) return;
        // Skips the scan while any purchase flow is running, because the scan would otherwise
        // validate that flow's purchase a second time.
        if (hasActivePurchase("")) return;

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        checkingUnconsumed = true;
        DebugLog.log("Checking unconsumed purchases");
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                // An empty or failed result does nothing apart from clearing checkingUnconsumed.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList.size() > 0) {
                    processUnconsumedPurchases(purchaseList);
                }
                checkingUnconsumed = false;
            }
        });
    }

    private void processUnconsumedPurchases(List<Purchase> purchaseList) {
        for (Purchase purchase : purchaseList) {
            final String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            // A purchase with no profile id or no store order id was not started through
            // launchBillingFlow, so it is handled as a pre-registration reward.
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(purchase.getOrderId())) {
                DebugLog.log("Got Pre-registration reward");
                PaymentParam param = findOrderByToken(purchase.getPurchaseToken());
                if (param != null) {
                    DebugLog.log("Start validate Pre-registration reward");
                    // A reward already cached by token, as happens after handleRoleCreated, is
                    // validated again without waiting for the role.
                    validatePurchase(purchase, param, "false");
                } else {
                    DebugLog.log("do not validate Pre-registration reward, wait util role created");
                    //把订单信息先缓存
                    pendingPurchase = purchase;

                    try {
                        ApiRequestFactory.preActivate(purchase.getProducts().get(0),
                                pendingPurchase.getPurchaseToken()).start();
                    } catch (Exception ignored) {
                    }
                }
                continue;
            }

            PaymentParam param = findOrderById(orderId);
            // A purchase with no matching cached order is consumed directly, without server
            // validation.
            if (param == null) {
                DebugLog.log("Cached order " + orderId + " is not found");
                consumePurchase(purchase);
                continue;
            }
            // Updates the cached order with this purchase's token and ids before validating, so
            // the consume callback can find it by token.
            param.setToken(purchase.getPurchaseToken());
            param.setPayload(purchase.getAccountIdentifiers().getObfuscatedProfileId());
            param.setTransactionId(purchase.getOrderId());

            cacheOrder(param);
            validatePurchase(purchase, param, "false");
        }
    }

    // true while any product is in a purchase flow; the product id is not looked at
    private Boolean hasActivePurchase(String productId) {
        if (purchaseFlags != null) {
            return purchaseFlags.values().contains(true);
        }
        return false;
    }

    /**
     * Returns without any callback when another purchase flow is already running.
     */
    public void startPayment(PaymentParam param) {
        if (hasActivePurchase(param.getProductId())) {
            return;
        }
        purchaseFlags.put(param.getProductId(), true);

        currentParam = param;
        Activity activity = ActivityTracker.getCurrentActivity();
        // Caching the order before the flow starts is what lets handlePurchase find it by the
        // order id carried in the profile id.
        cacheOrder(currentParam);
        startBillingFlow(activity);
        ApiRequestFactory.sendLogger(param.getOrderId(),"czStart", "google-play").start();
    }

    public void startBillingFlow(final Activity activity) {
        // Uses the preloaded details when they exist. Otherwise it fetches them first and launches
        // the flow from that query's callback; the log line below runs at once, not after the
        // fetch.
        ProductDetails target = productDetailsCache.get(currentParam.getProductId());
        if (target == null) {
            queryProductDetails(currentParam.getProductId(), new ProductDetailsCallback() {
                @Override
                public void onProductDetails(ProductDetails details) {
                    launchBillingFlow(activity, currentParam.getProductId(), details);
                }
            });
            DebugLog.log("Not found target SKU detail before starting billing flow");
            if (currentParam != null) {
                ApiRequestFactory.sendLogger(currentParam.getOrderId(), "Not found target SKU detail before starting billing flow", "google-play").start();
            }
        } else {
            launchBillingFlow(activity, currentParam.getProductId(), target);
        }

    }

    private void launchBillingFlow(Activity activity, String productId, ProductDetails details) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                        Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details)
                                .build()
                ))
                .setObfuscatedAccountId(SdkDataManager.getInstance().getAccountId()) // account id
                .setObfuscatedProfileId(currentParam.getOrderId()) // order id
                .build();

        BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
        // A flow that fails to launch clears its flag, so a new startPayment call is accepted.
        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            DebugLog.log("Error occurred when starting billing flow, " + responseCode.getDebugMessage());
            if (paymentListener != null)
                paymentListener.paymentFailed("Error occurred when starting billing flow, " + responseCode.getDebugMessage());
            purchaseFlags.put(productId, false);
            ApiRequestFactory.sendLogger(currentParam.getOrderId(), "Error occurred when starting billing flow, " + responseCode.getDebugMessage(), "google-play").start();
        }
    }

    private void queryProductDetails(String productId, final ProductDetailsCallback callback) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        Collections.singletonList(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productId)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()
                        ))
                .build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // Each of the three failure paths below notifies the listener, clears the flag and
                // returns without calling the callback.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    Log.e("PaySdk", "IAB Feature not supported ");
                    if (currentParam != null) {
                        ApiRequestFactory.sendLogger(currentParam.getOrderId(), "IAB Feature not supported ", "google-play").start();
                    }
                    if (paymentListener != null)
                        paymentListener.paymentFailed("IAB Feature not supported ");

                    purchaseFlags.put(productId, false);
                    return;
                }

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    DebugLog.log("Querying product detail info failure before launching billing flow again: " + billingResult.getResponseCode());
                    if (currentParam != null) {
                        ApiRequestFactory.sendLogger(currentParam.getOrderId(), "Querying product detail info failure again before launching billing flow_" + billingResult.getDebugMessage(), "google-play").start();
                    }
                    if (paymentListener != null)
                        paymentListener.paymentFailed("Querying product detail info failure before launching billing flow again");

                    purchaseFlags.put(productId, false);
                    return;
                }

                ProductDetails target = null;
                // Looks for the requested id in the result rather than taking the first entry.
                for (ProductDetails detailInfo : productDetailsList) {
                    if (productId.equals(detailInfo.getProductId())) {
                        target = detailInfo;
                        break;
                    }
                }

                if (target == null) {
                    DebugLog.log("Not found target SKU detail before starting billing flow");
                    if (currentParam != null) {
                        ApiRequestFactory.sendLogger(currentParam.getOrderId(), "Not found target SKU detail before starting billing flow", "google-play").start();
                    }
                    if (paymentListener != null)
                        paymentListener.paymentFailed("Not found target SKU detail before starting billing flow");

                    purchaseFlags.put(productId, false);
                    return;
                }

                // The found details are cached, so the next purchase or fetch of this product
                // skips the network query.
                productDetailsCache.put(productId, target);
                callback.onProductDetails(target);
            }
        });
    }

    public void fetchProductDetails(String productId, final ProductDetailsCallback callback) {
        ProductDetails cached = productDetailsCache.get(productId);

        try {
            // Answers from the cache synchronously when it can. If starting the query throws, the
            // callback is called with null.
            if (cached != null) {
                callback.onProductDetails(cached);
            } else {
                queryProductDetails(productId, callback);
            }
        } catch (Exception ignored) {
            callback.onProductDetails(null);
        }
    }

    public interface ProductDetailsCallback {
        void onProductDetails(ProductDetails details);
    }

    //当role创建后调用相关逻辑
    public void handleRoleCreated() {
        // A reward whose token is already cached is left to the unconsumed-purchase scan and is
        // not validated here.
        if (pendingPurchase!=null && findOrderByToken(pendingPurchase.getPurchaseToken()) != null) {
            DebugLog.log("有缓存补单信息，不允许主动调用验证消费");
            return;
        }

        // "pre-registration_order" is a marker order saved on the first role creation, and it
        // separates the first role from later ones.
        PaymentParam param = findOrderById("pre-registration_order");
        if (param==null) {
            // Creates the marker from user info. It is saved before any reward is handled, so
            // later calls take the else branch.
            param = PaymentManager.getInstance().fillUserInfo(new PaymentParam("","0","USD",""));
            param.setOrderId("pre-registration_order");
            cacheOrder(param);
            DebugLog.log("第一次创角色，缓存首位创角色信息");

            // When no reward is waiting, only the marker is saved. A reward found by a later scan
            // is then handled on the next role creation.
            if (pendingPurchase== null) {
                DebugLog.log("第一次创角色，没有订单消费奖励， 已缓存补单信息");
                return;
            }
            //消费待补订单
            param.setProductId(pendingPurchase.getProducts().get(0));
            param.setExtra(pendingPurchase.getProducts().get(0));
            // The empty order id is what makes consumeListener record a gift event instead of a
            // purchase.
            param.setOrderId("");
            param.setToken(pendingPurchase.getPurchaseToken());
            param.setPayload("");
            // The transaction id is "gift" followed by the md5 of the purchase token.
            param.setTransactionId("gift"+ EncryptUtil.md5(pendingPurchase.getPurchaseToken()));

            validatePurchase(pendingPurchase, param, "true");
            // Caching this by token lets consumeListener find the order after the validation
            // started just above. With its empty order id it is appended alongside the marker.
            cacheOrder(param);
            DebugLog.log("第一次创角色并验证消费奖励， 缓存补单信息");
        } else {
            //第n次创角色
            DebugLog.log("第n次创角色，根据是否有订单来验证消费奖励");
            // The marker loaded from the cache is reused as the reward order. Only the copy saved
            // below carries the reward data, and the stored marker keeps its id.
            if (pendingPurchase != null) {
                param.setProductId(pendingPurchase.getProducts().get(0));
                param.setExtra(pendingPurchase.getProducts().get(0));
                param.setOrderId("");
                param.setToken(pendingPurchase.getPurchaseToken());
                param.setPayload("");
                param.setTransactionId("gift"+EncryptUtil.md5(pendingPurchase.getPurchaseToken()));
                validatePurchase(pendingPurchase, param, "true");
                cacheOrder(param);
                DebugLog.log("第n次创角色，收到奖励订单。验证消费奖励，缓存补单信息");
            }
            DebugLog.log("第n次创角色，验证消费奖励finish");
        }
    }


}
