package app.sdk;

/** Counts the logins of this process. */
public class LoginStats {
    private static final LoginStats instance = new LoginStats();
    private int logins;

    public static LoginStats getInstance() {
        return instance;
    }

    public synchronized void recordLogin() {
        logins++;
        DebugLog.log("login " + logins);
    }
}
