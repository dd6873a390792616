package app.sdk;

public abstract class BaseHolder {
    protected CommandStatus status;

    public CommandStatus getStatus(){
        return status;
    }
}
