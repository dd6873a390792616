/*
 * Snapshot of a network connection. It holds the system NetworkInfo, the status derived from it by
 * NetStatus.of, a metered flag stored as 1 or 0, and a signal strength that is set separately.
 * toString prints all of these fields.
 */
package app.sdk;

import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkState {

    /**
     * 系统网络信息
     */
    private NetworkInfo sysNetInfo;

    /**
     * 当前网络是否计费
     */
    private int metered;

    /**
     * 网络状态
     */
    private NetStatus netStatus;

    /**
     * 网络信号强度
     */
    private int signalStrength;

    /**
     * 网络公网ip地址
     */
    private String currentIp;

    public NetworkState(NetworkInfo networkInfo, boolean isMetered) {
        sysNetInfo = networkInfo;
        netStatus = NetStatus.of(networkInfo);
        metered = isMetered ? 1 : 0; // 1 计费 0 非计费
    }

    public NetworkInfo getSysNetInfo() {
        return sysNetInfo;
    }

    public NetStatus getNetStatus() {
        return netStatus;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    /**
     * The constructor does not set this, so it reads 0 until this setter is called.
     */
    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    /**
     * Returns an int: 1 for metered, 0 otherwise, as mapped in the constructor.
     */
    public int isMetered() {
        return metered;
    }

    @Override
    public String toString() {
        return "UCNetworkInfo{" +
                "sysNetInfo=" + sysNetInfo +
                ", netStatus=" + netStatus +
                ", signalStrength=" + signalStrength +
                ", currentIp='" + currentIp + '\'' +
                ", isMetered=" + metered +
                '}';
    }
}
