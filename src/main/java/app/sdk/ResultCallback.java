package app.sdk;

public interface ResultCallback {
    /**
     * @param result 成功结果
     * @param error  错误信息
     */
    void onResult(PingResult result, ErrorInfo error);
}
