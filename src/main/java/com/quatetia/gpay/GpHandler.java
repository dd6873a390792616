/*
 * Registers Google Play billing with the SDK's module registry when this class is initialized. A
 * payment channel named google-play delegates its calls to the GoogleIabPayment singleton. A
 * pre-register module forwards role creation to that singleton, and a lifecycle listener asks it
 * for unconsumed purchases on each activity resume. init opens the billing connection, isSupported
 * reports whether that connection is ready, and pay starts a purchase with the given parameters.
 */
package com.quatetia.gpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.ProductDetails;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;

import app.sdk.ActivityLifecycleListener;
import app.sdk.GoogleIabPayment;
import app.sdk.ModuleRegistry;
import app.sdk.PaymentApi;
import app.sdk.PreRegisterModule;
import app.sdk.PriceCallback;

import java.util.Map;

public class GpHandler {

    static {
        /// 支付渠道注册
        ModuleRegistry.getInstance().addPaymentChannel(GoogleIabPayment.iabTypeName, new PaymentApi() {
             @Override
             public void init() {
                 GoogleIabPayment.getInstance().startBillingConnection();
             }

             @Override
             public void onAttach(Activity activity) {
                 GoogleIabPayment.getInstance().startBillingFlow(activity);
             }

             @Override
             public boolean isSupported() {
                 // Reflects billing readiness, so the channel counts as unsupported until the
                 // connection started by init is up.
                 return GoogleIabPayment.getInstance().isBillingReady();
             }

             @Override
             public void pay(PaymentParam param) {
                 GoogleIabPayment.getInstance().startPayment(param);
             }

             @Override
             public void queryPrice(String productId, PriceCallback callback) {
                 GoogleIabPayment.getInstance().fetchProductDetails(productId, new GoogleIabPayment.ProductDetailsCallback() {
                     @Override
                     public void onProductDetails(ProductDetails details) {
                         // A null result and any failure reading the one-time offer, such as a
                         // product that has none, both report success with an empty currency and
                         // price rather than an error.
                         if (details == null) {
                             callback.onSuccess("", "");
                         } else {
                             try {
                                 // Play reports prices in micros, so dividing twice by 1000 gives
                                 // the unit price: 1990000 micros becomes 1.99 and is passed as
                                 // the string "1.99" after the currency code.
                                 callback.onSuccess(details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), String.valueOf(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000.00 / 1000.00));
                             } catch (Exception e) {
                                 callback.onSuccess("", "");
                             }
                         }
                     }
                 });

             }

             @Override
             public Map<String, Map<String, String>> getProductInfos() {
                 return GoogleIabPayment.getInstance().getProductPriceInfo();
             }

             @Override
             public void setPaymentListener(PaymentListener listener) {
                 GoogleIabPayment.getInstance().setPaymentListener(listener);
             }

             @Override
             public String getChannelName() {
                 return "google-play";
             }

             @Override
             public void onActivityResult(int requestCode, int resultCode, Intent data) {
             }
         }
        );

        ModuleRegistry.getInstance().addPreRegisterModule(new PreRegisterModule() {
            @Override
            public void consumeReward() {
                GoogleIabPayment.getInstance().handleRoleCreated();
            }
        });

         /// 初始化完成
         ModuleRegistry.getInstance().addLifecycleListener(new ActivityLifecycleListener() {
             @Override
             public void onActivityDestroyed(Context context) {
             }

             @Override
             public void onActivityResumed(Context context) {
                 // Runs on each resume, so purchases that are still unconsumed are queried again
                 // whenever the user returns to an activity.
                 GoogleIabPayment.getInstance().queryUnconsumedPurchases();
             }

             @Override
             public void onActivityCreated(Context context) {
             }

             @Override
             public void onActivityStopped(Context context) {
             }
         });

    }
}
