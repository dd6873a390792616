/*
 * Each instance sends one signed POST, either on its own thread through start() or inline through
 * send(). send resolves the URL from the event when none was given and calls the listener's
 * onStart. It then builds a JSON body with buildSignedParams, posts it through NetworkConfig and
 * hands the parsed reply to onResponse. Any exception while posting or parsing makes send return
 * null. The signature over the sorted parameters comes from the native encrypt method.
 */
package com.quatetia.sdk.network;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.ActivityTracker;
import app.sdk.ApiRequestFactory;
import app.sdk.DebugLog;
import app.sdk.ServerHostResolver;
import app.sdk.HttpCallback;
import app.sdk.ResourceUtil;
import app.sdk.NetworkConfig;
import app.sdk.SdkSessionState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest extends Thread {

    static {
        // Loads the native library that backs encrypt once, when the class is first initialized;
        // if the library cannot be loaded, the class fails to initialize.
        System.loadLibrary("quatetia-lib");
    }

    private String url;
    /**
     * This is the caller's map, not a copy, and buildSignedParams adds keys to it in place, so it
     * grows when send runs.
     */
    private final HashMap<String, String> params;
    private final String event;

    private HttpCallback listener;
    private String serverName;

    public void setListener(HttpCallback listener) {
        this.listener = listener;
    }

    public HttpRequest(String url, String event, HashMap<String, String> params) {
        this.url = url;
        this.event = event;
        this.params = params;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getEvent() {
        return this.event;
    }

    /**
     * Lets the request run on a background thread through start(). The body that send returns is
     * discarded, so threaded callers get the result only through the listener.
     */
    @Override
    public void run() {
        send();
    }

    public String send() {
        // A null or empty URL is resolved from the event name and stored back in the field, so a
        // later send reuses it.
        if (TextUtils.isEmpty(url)) {
            url = ServerHostResolver.resolveHost(event);
        }

        if (null != listener) {
            listener.onStart(this);
        }

        String jsonParam = buildSignedParams(params, event);
        String value = null;
        try {
            // What is logged is the unsigned parameter map with the token masked, not the signed
            // body that is actually posted.
            DebugLog.log(String.format("Sending ok request %s %s", url, toJson(params)));
            value = NetworkConfig.getInstance().post(url, jsonParam);
            DebugLog.log(String.format("Response for %s-%s", event, value));

            if (null != listener) {
                // A reply that is not valid JSON throws here and falls into the catch, so send
                // returns null instead of the reply.
                listener.onResponse(this, new JSONObject(value));
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            Hashtable<String, Object> data = new Hashtable<>();
            data.put("convertedJson", value);
            // The reply text is attached under convertedJson to a requestError tracking request.
            // That request is started only when a listener is set.
            HttpRequest custom = ApiRequestFactory.trackCustomerEvent("requestError", data);
            if (null != listener) {
                custom.start();
                // The listener gets a localized message looked up by resource name, not the
                // original exception, which is only printed.
                listener.onError(this, new Exception(ActivityTracker.getApplication().getString(ResourceUtil.getStringId(ActivityTracker.getContext(),
                        "quatetia_network_error"))));
            }
            return null;
        }
    }

    private String toJson(Map<String, String> params) {
        JSONObject json = new JSONObject();

        for (String key : params.keySet()) {
            try {
                // the session token is masked so it does not end up in the log
                json.put(key, "token".equals(key) ? "***" : params.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * Sets event, the device parameters and a timestamp in seconds without condition. It then adds
     * the session's appId, accountId, token, serverId, serverName, roleId and roleName only where
     * the caller left them out. The merged map is sorted by key and copied into a JSON object, and
     * a signature over the sorted keys and values is added last.
     */
    public static String buildSignedParams(HashMap<String, String> params, final String event) {
        if (params == null) {
            // A null map is replaced with an empty one so the session defaults can still be added.
            params = new HashMap<>();
        }

        assert (event != null);

        // These three puts overwrite any caller keys of the same names; the containsKey checks
        // below protect only the session fields. For example, 1700000000123 ms becomes the string
        // 1700000000.
        params.put("event", event);
        params.putAll(SdkSessionState.getDeviceParams());
        params.put("time", "" + System.currentTimeMillis() / 1000);
        if (!params.containsKey("appId")) {
            params.put("appId", SdkSessionState.appId);
        }
        if (!params.containsKey("accountId")) {
            params.put("accountId", SdkSessionState.accountId);
        }
        if (!params.containsKey("token")) {
            params.put("token", SdkSessionState.token);
        }
        if (!params.containsKey("serverId")) {
            params.put("serverId", SdkSessionState.serverId);
        }
        if (!params.containsKey("serverName")) {
            params.put("serverName", SdkSessionState.serverName);
        }
        if (!params.containsKey("roleId")) {
            params.put("roleId", SdkSessionState.roleId);
        }
        if (!params.containsKey("roleName")) {
            params.put("roleName", SdkSessionState.roleName);
        }

        // The comparator is plain String.compareTo, so keys sort by UTF-16 code unit. For example,
        // appId sorts before event, and uppercase letters sort before lowercase.
        Map<String, String> sortedMap = new TreeMap<>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return compareStrings(obj1, obj2);
            }

            private int compareStrings(String str1, String str2) {
                return str1.compareTo(str2);
            }
        });

        sortedMap.putAll(params);

        JSONObject jsonObject = new JSONObject();
        StringBuilder builder = new StringBuilder();
        try {
            int countSig = 0;
            // A signature key supplied by the caller is kept out of the arrays and the JSON, and
            // the arrays are sized one smaller to match. With nine other keys plus signature, each
            // array holds nine entries.
            if (sortedMap.containsKey("signature")) {
                countSig = sortedMap.size() - 1;
            }else{
                countSig = sortedMap.size();
            }
            String[] arr = new String[countSig];
            String[] arr2 = new String[countSig];
            int i = 0;
            for (String key : sortedMap.keySet()) {
                if (!"signature".equalsIgnoreCase(key)) {
                    String v = sortedMap.get(key);
                    jsonObject.put(key, v);
                    // arr and arr2 stay aligned index by index in sorted key order, and encrypt
                    // receives them in that order.
                    arr[i] = key;
                    arr2[i++] = v;
                    builder.append(key).append("=").append(v).append("&");
                }
            }
            // Whitespace around the native result is trimmed before it is stored under signature.
            jsonObject.put("signature", encrypt(ActivityTracker.getContext(), arr, arr2).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static native String encrypt(Context context, String[] arr, String[] arr2);

    /**
     * Collects parameters for one request. Each value is URL-encoded as UTF-8 and a null value
     * becomes an empty string; for example, a b&c is stored as a+b%26c.
     */
    public final static class Builder {

        private String url;
        private final HashMap<String, String> params;
        private final String event;

        public Builder(String url, String event) {
            this.url = url;
            this.event = event;
            params = new HashMap<>();
        }

        public Builder addParam(String name, String value) {
            // A null name fails at once here, because the TreeMap comparator in buildSignedParams
            // would fail on a null key anyway.
            if (name == null)
                throw new NullPointerException("name == null");
            try {
                params.put(name, URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * The builder's own map is passed on, not copied, so params added after build change the
         * request already built.
         */
        public HttpRequest build() {
            return new HttpRequest(url, event, params);
        }
    }
}
