package app.sdk;

import android.app.Activity;
import android.content.Intent;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;

import java.util.Map;

/**
 * <br>类描述:支持渠道服务
 */
public interface PaymentApi extends ModuleRegistry.NamedModule {

    String getChannelName();

    void init();

    void pay(PaymentParam paymentInfo);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setPaymentListener(PaymentListener paymentListener);

    /**
     * Gives the channel the host activity before any payment starts.
     */
    void onAttach(Activity activity);

    /**
     * The price arrives asynchronously through callback, not as a return value.
     */
    void queryPrice(String productId, PriceCallback callback);

    Map<String, Map<String, String>> getProductInfos();

    boolean isSupported();
}
