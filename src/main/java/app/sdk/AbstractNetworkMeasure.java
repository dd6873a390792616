package app.sdk;

/**
 * A measurement of one target address (PingResult): the address and when the measurement was made.
 */
public abstract class AbstractNetworkMeasure {
    protected String targetIp;
    protected long timestamp = System.currentTimeMillis();

    public void setTargetIp(String targetIp) {
        this.targetIp = targetIp;
    }
}
