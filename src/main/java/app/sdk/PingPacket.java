package app.sdk;

public class PingPacket extends TargetResult {

    protected float delay=0f;
    protected int ttl;

    protected PingPacket(String targetIp) {
        super(targetIp);
    }

    PingPacket setStatus(CommandStatus status) {
        this.status = status;
        return this;
    }

    public float getDelay() {
        return delay;
    }

    public int getTtl() {
        return ttl;
    }

    @Override
    public String toString() {
        return "SinglePackagePingResult{" +
                "delaiy=" + delay +
                ", TTL=" + ttl +
                ", targetIp='" + targetIp + '\'' +
                ", status=" + status +
                '}';
    }
}
