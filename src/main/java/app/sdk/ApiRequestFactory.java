/*
 * Builds HttpRequest objects for the SDK's server calls: account login and sign-up, tracking
 * events, payments and order tracking, and network diagnostics. Each factory method fills a
 * HashMap of parameters and passes it to one of two buildRequest overloads, which copy every entry
 * into an HttpRequest.Builder and build it. The two-argument overload gives the builder an empty
 * server name; the three-argument one takes the server name from the caller. Several requests add
 * the current time in milliseconds under "time", taken at the moment the factory runs.
 */
package app.sdk;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.EncryptUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ApiRequestFactory {

    /**
     * Parameters are copied in HashMap iteration order, which is unspecified. A null map yields a
     * request with no parameters.
     */
    public static HttpRequest buildRequest(String apiPath, HashMap<String, String> params) {

        HttpRequest.Builder builder = new HttpRequest.Builder("", apiPath);
        if (null != params) {
            Set<String> keySet = params.keySet();

            for (String key : keySet) {


                builder.addParam(key, params.get(key));
            }
        }

        return builder.build();
    }

    /**
     * Same copying as the overload above, but with a caller-supplied server name; only
     * reportMessage and fetchMessageWord use it.
     */
    public static HttpRequest buildRequest(String serverName, String apiPath, HashMap<String, String> params) {

        HttpRequest.Builder builder = new HttpRequest.Builder(serverName, apiPath);
        if (null != params) {
            Set<String> keySet = params.keySet();

            for (String key : keySet) {

                builder.addParam(key, params.get(key));
            }
        }

        return builder.build();
    }

    /**
     * Sends the data string unchanged under event name "netanalysis"; unlike trackCustomerEvent,
     * it does no JSON encoding and adds no time field.
     */
    public static HttpRequest trackEvent(String data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("trackingCustomerEvent", "netanalysis");
        params.put("data", data);
        HttpRequest request = ApiRequestFactory.buildRequest("tracking-customer-event", params);

        return request;
    }

    public static HttpRequest reportMessage(String serverName, String message) {
        HashMap<String, String> params = new HashMap<>();
        params.put("message", message);


        HttpRequest request = ApiRequestFactory.buildRequest(serverName, "message-report", params);

        return request;
    }

    public static HttpRequest fetchMessageWord(String serverName) {
        HttpRequest request = ApiRequestFactory.buildRequest(serverName, "message-word", null);

        return request;
    }

    public static HttpRequest tokenLogin(String accountID, String token) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accountId", accountID);
        params.put("token", token);
        HttpRequest request = ApiRequestFactory.buildRequest("token", params);
        return request;
    }

    public static HttpRequest signIn(String username, String oldPassword) {

        HashMap<String, String> params = new HashMap<>();
        params.put("email", username);
        // The password is replaced by the result of EncryptUtil.md5 before it enters the map, so
        // the text passed in never becomes a parameter; signUp and upgradeAccount do the same.
        String password = EncryptUtil.md5(oldPassword);
        params.put("password", password);

        HttpRequest request = ApiRequestFactory.buildRequest("signin", params);
        return request;
    }

    public static HttpRequest guestLogin() {
        HttpRequest request = ApiRequestFactory.buildRequest("guest", null);
        return request;
    }

    public static HttpRequest getUrl(String key) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", key);
        // The millisecond timestamp makes the parameters differ between calls made at least a
        // millisecond apart.
        params.put("time", String.valueOf(System.currentTimeMillis()));

        HttpRequest request = ApiRequestFactory.buildRequest("get-url", params);
        return request;
    }

    public static HttpRequest vipClub() {
        HttpRequest request = ApiRequestFactory.buildRequest("vip-club", null);
        return request;
    }

    public static HttpRequest deleteAccount() {
        HttpRequest request = ApiRequestFactory.buildRequest("delete", null);
        return request;
    }

    public static HttpRequest vipProfile() {

        HttpRequest request = ApiRequestFactory.buildRequest("vip-profile", null);
        return request;
    }

    public static HttpRequest thirdPartyLogin(String thirdType, String thirdAccessToken, String thirdRefreshToken,
                                       String thirdId, String thirdIdToken, String thirdTokenSecret, String thirdExtra) {

        // thirdAccessToken and thirdType are put even when null. The five optional values are put
        // only when non-null, so a null one is left out rather than sent.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("thirdAccessToken", thirdAccessToken);
        params.put("thirdType", thirdType);

        if (null != thirdRefreshToken) {
            params.put("thirdRefreshToken", thirdRefreshToken);
        }

        if (null != thirdId) {

            params.put("thirdId", thirdId);
        }

        if (null != thirdIdToken) {

            params.put("thirdIdToken", thirdIdToken);
        }

        if (null != thirdTokenSecret) {

            params.put("thirdTokenSecret", thirdTokenSecret);
        }

        // Logged before the null check, so a null extra logs "thirdExtra: null".
        DebugLog.log("thirdExtra: " + thirdExtra);
        if (null != thirdExtra) {

            params.put("thirdExtra", thirdExtra);
        }

        HttpRequest request = ApiRequestFactory.buildRequest("third", params);
        return request;
    }

    public static HttpRequest requestPasswordReset(String email) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);

        HttpRequest request = ApiRequestFactory.buildRequest("password-reset-request", params);

        return request;
    }

    public static HttpRequest signUp(String email, String oldPassword) {

        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        String password = EncryptUtil.md5(oldPassword);
        params.put("password", password);

        HttpRequest request = ApiRequestFactory.buildRequest("signup", params);
        return request;
    }

    public static HttpRequest upgradeAccount(String accountId, String token, String email, String oldPassword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("token", token);
        params.put("email", email);
        String password = EncryptUtil.md5(oldPassword);
        params.put("password", password);

        HttpRequest request = ApiRequestFactory.buildRequest("upgrade", params);
        return request;
    }

    public static HttpRequest trackInstall() {
        HashMap<String, String> params = new HashMap<>();
        // Reads campaignOther from ConfigStore, with "error" given as the fallback argument.
        params.put("campaignOther", ConfigStore.getValue("campaignOther", "error"));
        HttpRequest request = ApiRequestFactory.buildRequest("tracking-install", params);

        return request;
    }

    public static HttpRequest trackOpen() {
        HttpRequest request = ApiRequestFactory.buildRequest("tracking-open", null);
        return request;
    }

    public static HttpRequest trackServer() {
        HttpRequest request = ApiRequestFactory.buildRequest("tracking-server", null);
        return request;
    }

    public static HttpRequest trackRole() {
        HttpRequest request = ApiRequestFactory.buildRequest("tracking-role", null);
        return request;
    }

    public static HttpRequest trackOpenServer(int level) {

        HashMap params = new HashMap();

        // The level becomes its decimal string, for example 5 becomes "5".
        params.put("level", level + "");

        HttpRequest request = ApiRequestFactory.buildRequest("tracking-open-server", params);
        return request;
    }

    /**
     * Each entry of data becomes a field of one JSONObject, and its string form is sent as the
     * single "data" parameter; for example, a map holding level=3 is sent as {"level":3}. An
     * exception while copying is printed and the request is still built; a null map fails at
     * keySet, so "data" is then "{}".
     */
    public static HttpRequest trackCustomerEvent(String trackingCustomerEvent, Map<String, Object> data) {
        HashMap params = new HashMap();
        params.put("trackingCustomerEvent", trackingCustomerEvent);
        JSONObject jsonObject = new JSONObject();
        try {
            Set<String> keys = data.keySet();
            for (String key : keys) {

                jsonObject.put(key, data.get(key));
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
        String value = jsonObject.toString();
        params.put("data", value);
        params.put("time", "" + System.currentTimeMillis());

        HttpRequest request = ApiRequestFactory.buildRequest("tracking-customer-event", params);
        return request;
    }

    /**
     * Same encoding as trackCustomerEvent, sent to the tracking-customer-event-cp endpoint.
     */
    public static HttpRequest trackCustomerEventCp(String trackingCustomerEvent, Map<String, Object> data) {
        HashMap params = new HashMap();
        params.put("trackingCustomerEvent", trackingCustomerEvent);
        JSONObject jsonObject = new JSONObject();
        try {
            Set<String> keys = data.keySet();
            for (String key : keys) {
                jsonObject.put(key, data.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String value = jsonObject.toString();
        params.put("data", value);
        params.put("time", "" + System.currentTimeMillis());

        HttpRequest request = ApiRequestFactory.buildRequest("tracking-customer-event-cp", params);
        return request;
    }

    public static HttpRequest online() {
        HttpRequest request = ApiRequestFactory.buildRequest("online", null);
        return request;
    }

    public static HttpRequest tppPayment(PaymentParam paymentParam) {
        // A raw HashMap, so PaymentParam values are stored as whatever types their getters return.
        // The nine keys match those of gamotaPay, which targets a different endpoint.
        HashMap value = new HashMap();
        value.put("productId", paymentParam.getProductId());
        value.put("extra", paymentParam.getExtra());
        value.put("amount", paymentParam.getAmount());
        value.put("currencyCode", paymentParam.getCurrencyCode());
        value.put("accountId", paymentParam.getAccountId());
        value.put("serverId", paymentParam.getServerId());
        value.put("serverName", paymentParam.getServerName());
        value.put("roleId", paymentParam.getRoleId());
        value.put("roleName", paymentParam.getRoleName());
        HttpRequest request = ApiRequestFactory.buildRequest("tpp", value);
        return request;
    }

    public static HttpRequest verifyGooglePlay(PaymentParam paymentParam, String isFirstVerify) {
        HashMap params = new HashMap();
        params.put("productId", paymentParam.getProductId());
        params.put("extra", paymentParam.getExtra());
        params.put("amount", paymentParam.getAmount());
        params.put("currencyCode", paymentParam.getCurrencyCode());
        params.put("originalAmount", paymentParam.getOriginalAmount());
        params.put("originalCurrencyCode", paymentParam.getOriginalCurrencyCode());
        // The purchase token is sent as "receipt", the order id as "tradeId" and the payload as
        // "developerPayload"; isFirstVerify and isPending are passed through unchanged.
        params.put("receipt", paymentParam.getToken());
        params.put("transactionId", paymentParam.getTransactionId());
        params.put("developerPayload", paymentParam.getPayload());
        params.put("accountId", paymentParam.getAccountId());
        params.put("serverId", paymentParam.getServerId());
        params.put("serverName", paymentParam.getServerName());
        params.put("roleId", paymentParam.getRoleId());
        params.put("roleName", paymentParam.getRoleName());
        params.put("tradeId", paymentParam.getOrderId());
        params.put("isFirstVerify", isFirstVerify);
        params.put("isPending", paymentParam.getIsPending());
        HttpRequest request = ApiRequestFactory.buildRequest("google-play-verify", params);
        return request;
    }

    public static HttpRequest ipc() {
        HttpRequest request = ApiRequestFactory.buildRequest("ipc", null);
        return request;
    }

    public static HttpRequest sendLogger(String tradeId, String trackingCustomerEvent, String storeName) {
        // The four send methods differ only in the event name they pass to tradeTracking. The
        // caller's trackingCustomerEvent argument lands in tradeTracking's data parameter, not its
        // event parameter.
        return ApiRequestFactory.tradeTracking(tradeId, "logger", trackingCustomerEvent, storeName);
    }

    public static HttpRequest sendFail(String tradeId, String trackingCustomerEvent, String storeName) {
        return ApiRequestFactory.tradeTracking(tradeId, "fail", trackingCustomerEvent, storeName);
    }

    public static HttpRequest sendSuccess(String tradeId, String trackingCustomerEvent, String storeName) {
        return ApiRequestFactory.tradeTracking(tradeId, "success", trackingCustomerEvent, storeName);
    }

    public static HttpRequest sendConsumption(String tradeId, String trackingCustomerEvent, String storeName) {
        return ApiRequestFactory.tradeTracking(tradeId, "consumption", trackingCustomerEvent, storeName);
    }

    /**
     * Carries the store name, the current and original amount and currency, and a timestamp, but
     * no account, server or role fields.
     */
    public static HttpRequest tradeId(PaymentParam paymentParam, String storeName) {
        HashMap params = new HashMap();
        params.put("storeName", storeName);
        params.put("productId", paymentParam.getProductId());
        params.put("amount", paymentParam.getAmount());
        params.put("currencyCode", paymentParam.getCurrencyCode());
        params.put("extra", paymentParam.getExtra());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("originalAmount", paymentParam.getOriginalAmount());
        params.put("originalCurrencyCode", paymentParam.getOriginalCurrencyCode());
        HttpRequest request = ApiRequestFactory.buildRequest("trade-id", params);
        return request;
    }

    /**
     * The argument order is tradeId, event, data, storeName; the four send methods above depend on
     * it.
     */
    public static HttpRequest tradeTracking(String tradeId, String trackingCustomerEvent, String data, String storeName) {
        HashMap params = new HashMap();
        params.put("storeName", storeName);
        params.put("tradeId", tradeId);
        params.put("trackingCustomerEvent", trackingCustomerEvent);
        params.put("data", data);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        HttpRequest request = ApiRequestFactory.buildRequest("trade-tracking", params);
        return request;
    }

    /**
     * The timestamp is the only parameter.
     */
    public static HttpRequest tradeProducts() {
        HashMap params = new HashMap();
        params.put("time", String.valueOf(System.currentTimeMillis()));
        HttpRequest request = ApiRequestFactory.buildRequest("trade-products", params);
        return request;
    }

    /**
     * pingNetwork and tracerouteNetwork use the same endpoint and layout as trackEvent and differ
     * only in event name.
     */
    public static HttpRequest pingNetwork(String data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("trackingCustomerEvent", "net-ping");
        params.put("data", data);
        HttpRequest request = ApiRequestFactory.buildRequest("tracking-customer-event", params);
        return request;
    }

    public static HttpRequest tracerouteNetwork(String data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("trackingCustomerEvent", "net-traceroute");
        params.put("data", data);
        HttpRequest request = ApiRequestFactory.buildRequest("tracking-customer-event", params);
        return request;
    }

    public static HttpRequest preActivate(String productId, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("productId", productId);
        // The token is sent under "receipt", as in verifyGooglePlay.
        params.put("receipt", token);

        HttpRequest request = ApiRequestFactory.buildRequest("pre-activate", params);

        return request;
    }

    public static HttpRequest gpsLogin(String gpsToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gpsToken", gpsToken);
        HttpRequest request = ApiRequestFactory.buildRequest("gps-login", params);
        return request;
    }

    public static HttpRequest gamotaPay(PaymentParam paymentParam) {
        HashMap<String, String> value = new HashMap();
        value.put("productId", paymentParam.getProductId());
        value.put("extra", paymentParam.getExtra());
        value.put("amount", paymentParam.getAmount());
        value.put("currencyCode", paymentParam.getCurrencyCode());
        value.put("accountId", paymentParam.getAccountId());
        value.put("serverId", paymentParam.getServerId());
        value.put("serverName", paymentParam.getServerName());
        value.put("roleId", paymentParam.getRoleId());
        value.put("roleName", paymentParam.getRoleName());
        HttpRequest request = ApiRequestFactory.buildRequest("gamota-pay", value);
        return request;
    }
}
