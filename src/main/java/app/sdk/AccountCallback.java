package app.sdk;

/** The presenter of the account panel (AccountPanelDialog): the account shown and what its buttons do. */
public interface AccountCallback {
    /** The callback that hears the panel's requests (loading, then the page URL to open). */
    void setRequestListener(AccountRequestListener callback);

    String getAccountId();

    /** An e-mail is bound to the account. */
    boolean isBound();

    /** The account may not be deleted (the delete button is hidden). */
    boolean isGuestAccount();

    boolean canModify();

    void deleteAccount();

    void modifyAccount();

    void bindAccount();

    void switchAccount();
}
