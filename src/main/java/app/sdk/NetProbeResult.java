/*
 * Holds one network probe's address and time, strips spaces from the time when it is set, and
 * renders both fields as a quoted key-value string.
 */
package app.sdk;

public class NetProbeResult {
    private String ip;
    private String time;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        // For example, "12 ms" is stored as "12ms".
        this.time = time.replace(" ", "");
    }

    @Override
    public String toString() {
        return "{ip:\"" + ip + "\",time:\"" + time + "\"}";
    }
}
