package app.sdk;

/**
 * <p>描述: 控制枚举类型</p>
 */
public enum CommandStatus {
    /**
     * 执行成功
     */
    CMD_STATUS_SUCCESSFUL,

    /**
     * 执行失败
     */
    CMD_STATUS_FAILED,

    /**
     * 外部通知，用户停止执行
     */
    CMD_STATUS_USER_STOP,

    /**
     * 执行出错
     */
    CMD_STATUS_ERROR,

    /**
     * 网络不可用
     */
    CMD_STATUS_NETWORK_ERROR,

    /**
     * 无效的主机名
     */
    CMD_STATUS_ERROR_UNKNOW_HOST,
}
