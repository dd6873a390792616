package app.sdk;

/** The pre-registration reward of the store module (gpay): consumed once a role has been created. */
public interface PreRegisterModule {
    void consumeReward();
}
