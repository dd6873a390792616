/* Stand-in for Google Play Billing's PendingPurchasesParams (pending one-time purchases are always on here). */
package com.android.billingclient.api;

public class PendingPurchasesParams {
    public static class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
