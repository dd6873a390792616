package app.sdk;

public interface PriceCallback {
    void onSuccess(String currencyCode, String amount);
}
