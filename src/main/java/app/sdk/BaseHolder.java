package app.sdk;

public abstract class BaseHolder {
    protected ErrorInfo holder;

    public ErrorInfo getHolder(){
        return holder;
    }
}
