/*
 * Holds a single no-argument callback, onLogout.
 */
package app.account;

/**
 * Told when the server ends the session and the account has been cleared.
 */
public interface LoginListener {

    void onLogout();
}
