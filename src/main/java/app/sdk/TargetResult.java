package app.sdk;

public class TargetResult extends CommandResult  {

    protected String targetIp;

    protected TargetResult(final String targetIp) {
        this.targetIp = targetIp;
    }
}
