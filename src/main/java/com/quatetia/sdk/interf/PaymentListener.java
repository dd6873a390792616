package com.quatetia.sdk.interf;

/**
 * Callbacks for paymentDefault. Start and success carry the order ID; the failure callbacks carry
 * a reason instead.
 */
public interface PaymentListener {

    /**
     * 订单号
     * 
     * @param orderId
     */
    void paymentStart(String orderId);

    /**
     * 订单号，调起完成
     * 
     * @param orderId
     */
    void paymentSuccess(String orderId);

    /**
     * 支付失败
     * 
     * @param reason
     */
    void paymentFailed(String reason);

    /**
     * 一些情况导致没有调起支付助手
     */
    void otherPaymentFinish();
    
    /**
     * 支付助手安装失败
     * 
     * @param reason
     */
    void setupHelperFailed(String reason);
}
