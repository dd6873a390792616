package app.sdk;

/**
 * 异步任务的执行派发器
 */
public interface TaskDispatcher {
    /**
     * 分发异步任务
     *
     * @param runnable 异步任务
     */
    void dispatchRunnable(Runnable runnable);

    /**
     * 异步任务正常完成
     *
     * @param task 异步call
     */
    void dispatchResult(TaskCallback task);

    /**
     * 异步任务取消
     *
     * @param task 异步call
     */
    void dispatchCancel(TaskCallback task);

    /**
     * 异步任务错误
     *
     * @param task 异步call
     */
    void dispatchError(TaskCallback task);
}
