package app.sdk;

public abstract class BaseHolder {
    protected ErrorInfo status;

    public ErrorInfo getStatus(){
        return status;
    }
}
