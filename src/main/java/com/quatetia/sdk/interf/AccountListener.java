package com.quatetia.sdk.interf;

/**
 * Account state callbacks. Login and bind both pass the account ID with the session token.
 */
public interface AccountListener {

    /**
     * 登录成功
     * 
     * @param accountId
     * @param token
     */
    void didLoginSuccess(String accountId, String token);

    /**
     * 绑定成功
     * 
     * @param accountId
     * @param token
     */
    void didBindSuccess(String accountId, String token);

    /**
     * 注销登录
     */
    void didLogout();

    /**
     * 删除账号
     * @param accountId
     */
    void didAccountDeleted(String accountId);
}
