/* Stand-in for Google Play Billing's Purchase: one product, its state, token and Play order id, and the ids the app gave the flow. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String productId;
    private final int state;
    private final String token;
    private final String orderId;
    private final AccountIdentifiers identifiers;

    Purchase(String productId, int state, String token, String orderId, String accountId, String profileId) {
        this.productId = productId;
        this.state = state;
        this.token = token;
        this.orderId = orderId;
        this.identifiers = new AccountIdentifiers(accountId, profileId);
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return state;
    }

    public String getPurchaseToken() {
        return token;
    }

    public String getOrderId() {
        return orderId;
    }

    /** Never null here (the library's is null when the flow had no obfuscated ids). */
    public AccountIdentifiers getAccountIdentifiers() {
        return identifiers;
    }
}
