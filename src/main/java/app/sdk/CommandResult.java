package app.sdk;

public abstract class CommandResult {
    protected CommandStatus status;

    public CommandStatus getStatus(){
        return status;
    }
}
