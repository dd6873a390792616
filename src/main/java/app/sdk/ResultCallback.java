package app.sdk;

/**
 * Receives one ping result together with the status of its command.
 */
public interface ResultCallback {
    /**
     * @param result 成功结果
     * @param status 执行状态
     */
    void onResult(PingResult result, CommandStatus status);
}
