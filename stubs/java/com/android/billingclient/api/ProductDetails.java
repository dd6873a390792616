/* Stand-in for Google Play Billing's ProductDetails of a one-time product: its id and price. */
package com.android.billingclient.api;

public class ProductDetails {
    public static class OneTimePurchaseOfferDetails {
        private final String currencyCode;
        private final long micros;

        OneTimePurchaseOfferDetails(String currencyCode, long micros) {
            this.currencyCode = currencyCode;
            this.micros = micros;
        }

        public String getPriceCurrencyCode() {
            return currencyCode;
        }

        public long getPriceAmountMicros() {
            return micros;
        }
    }

    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String currencyCode, long micros) {
        this.productId = productId;
        this.offer = new OneTimePurchaseOfferDetails(currencyCode, micros);
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }
}
