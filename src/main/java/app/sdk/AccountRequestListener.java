package app.sdk;

/** Hears the account panel's requests (delete, profile): started, answered, and the page an answer names. */
public interface AccountRequestListener {

    void onStart();

    void onFinish();

    /** The answer names a page to open (the deletion or the profile page). */
    void onPageUrl(String url);
}
