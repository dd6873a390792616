/*
 * Holds the fields of a login result, read from a JSON object and written back out under the same
 * six keys. Passing toJSONString output back through the constructor restores the same values.
 */
package com.quatetia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUser {
    private String accountId;
    private String token;
    private String email;

    private int loginMethod;
    private int isRegister;
    private String thirdType;

    /**
     * optString and optInt never throw for absent keys. A missing string becomes an empty string,
     * and a missing loginMethod or isRegister becomes 0.
     */
    public SdkUser(JSONObject jsonObject) {
        accountId = jsonObject.optString("accountId");
        token =  jsonObject.optString("token");
        email =  jsonObject.optString("email");
        isRegister =  jsonObject.optInt("isRegister");
        thirdType =  jsonObject.optString("thirdType");
        loginMethod = jsonObject.optInt("loginMethod");
    }

    public int getLoginMethod() {
        return loginMethod;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
    }

    public String getThirdType() {
        return thirdType;
    }

    /**
     * If a put fails, the stack trace is printed and the JSON built so far is still returned. A
     * null field is left out, because JSONObject.put with a null value removes the key.
     */
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountId", accountId);
            jsonObject.put("token", token);
            jsonObject.put("email", email);
            jsonObject.put("isRegister", isRegister);
            jsonObject.put("thirdType", thirdType);
            jsonObject.put("loginMethod", loginMethod);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
