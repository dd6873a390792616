package app.sdk;

import android.app.Activity;

import com.quatetia.sdk.PaymentParam;

/**
 * Third-party web payment (PaymentWebDialog). Joined with the payment work (issue 5); here only its members exist.
 */
public class OtherPayHelper {
    public interface OtherPayCallback {
        void onFailed(String msg);

        void onFinished();
    }

    public static void launch(Activity activity, PaymentParam paymentParam, OtherPayCallback callback) {
    }
}
