/*
 * Stand-in for Google Play Billing's BillingClient (library 7.x; the members app.sdk.GoogleIabPayment calls). It
 * connects at once and knows the products set up for this app in the Play Console: the game's catalogue, the one
 * the stand-in server lists (server.PaymentEvents.PRODUCTS), priced in USD. The Play account owns no purchase and
 * the player cancels every billing flow, unless a test sets `nextPurchase`: the next flow then makes a purchase in
 * that state (Purchase.PurchaseState PURCHASED or PENDING), owned until it is consumed. Listeners are called on the
 * main thread, as the library does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import server.PaymentEvents;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** The purchases of the Play account that are not consumed yet. */
    public static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    /** The state of the purchase the next billing flow makes, set only by a test; 0: the player cancels. */
    public static int nextPurchase;

    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return state;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        state = ConnectionState.CONNECTED;
        post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            String price = PaymentEvents.PRODUCTS.get(product.productId);
            if (price != null) {
                found.add(new ProductDetails(product.productId, "USD", Math.round(Double.parseDouble(price) * 1000000)));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /** The Play purchase screen: the player cancels, unless a test set the next purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.details.getProductId();
        BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED, "The user canceled the purchase");
        List<Purchase> purchases = null;
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
            }
        }
        if (result.getResponseCode() == BillingResponseCode.USER_CANCELED && nextPurchase != 0) {
            Purchase purchase = new Purchase(productId, nextPurchase, UUID.randomUUID().toString(),
                    "GPA." + Math.abs(UUID.randomUUID().getLeastSignificantBits()), params.accountId, params.profileId);
            nextPurchase = 0;
            owned.add(purchase);
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(purchase);
        }
        final BillingResult updated = result;
        final List<Purchase> made = purchases;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(updated, made);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                owned.remove(purchase);
                code = BillingResponseCode.OK;
            }
        }
        final BillingResult result = new BillingResult(code, code == BillingResponseCode.OK ? "" : "Item is not owned");
        final String token = params.purchaseToken;
        post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result, token);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> purchases = new ArrayList<>(owned);
        post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
