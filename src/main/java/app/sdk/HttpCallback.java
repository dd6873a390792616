package app.sdk;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

/**
 * 网络请求回调接口
 */
public interface HttpCallback {
    /**
     * 请求开始时调用
     */
    void onStart(HttpRequest request);

    /**
     * 请求成功时调用
     * @param response 返回的JSON
     */
    void onResponse(HttpRequest request, JSONObject response);

    /**
     * 请求失败时调用
     * @param e 引起失败的异常
     */
    void onError(HttpRequest request, Exception e);
}
