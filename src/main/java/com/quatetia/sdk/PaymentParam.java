package com.quatetia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One payment: the product and its price, the game's extra data, the SDK's order id (orderId), the store's
 * purchase (token, transactionId, payload) and the player it is for. Every value is a String.
 */
public class PaymentParam {
    private String productId;
    private String amount;
    private String currencyCode;
    private String extra;
    private String orderId;
    private String originalAmount;
    private String originalCurrencyCode;
    private String token;
    private String payload;
    private String transactionId;
    private String isPending;
    private String accountId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;

    public PaymentParam() {
    }

    public PaymentParam(String productId, String amount, String currencyCode, String extra) {
        this.productId = productId;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.extra = extra;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(String originalAmount) {
        this.originalAmount = originalAmount;
    }

    public String getOriginalCurrencyCode() {
        return originalCurrencyCode;
    }

    public void setOriginalCurrencyCode(String originalCurrencyCode) {
        this.originalCurrencyCode = originalCurrencyCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getIsPending() {
        return isPending;
    }

    public void setIsPending(String isPending) {
        this.isPending = isPending;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
            json.put("amount", amount);
            json.put("currencyCode", currencyCode);
            json.put("extra", extra);
            json.put("orderId", orderId);
            json.put("originalAmount", originalAmount);
            json.put("originalCurrencyCode", originalCurrencyCode);
            json.put("token", token);
            json.put("payload", payload);
            json.put("transactionId", transactionId);
            json.put("isPending", isPending);
            json.put("accountId", accountId);
            json.put("serverId", serverId);
            json.put("serverName", serverName);
            json.put("roleId", roleId);
            json.put("roleName", roleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
