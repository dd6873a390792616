package app.sdk;

public class ConfigData extends TextLabelBase {

    protected float delay=0f;
    protected int ttl;

    protected ConfigData(String label) {
        super(label);
    }

    ConfigData setStatus(CommandStatus status) {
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
                ", targetIp='" + labelText + '\'' +
                ", status=" + status +
                '}';
    }
}
