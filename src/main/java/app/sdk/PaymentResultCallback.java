package app.sdk;

/**
 * Only success carries a Marker; a cancel passes no data.
 */
public interface PaymentResultCallback {
    void onSuccess(Marker marker);

    void onCancel();
}
