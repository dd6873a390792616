package app.sdk;

/** The ODM module. */
public interface Module {
    void onAccountDeleted();
}
