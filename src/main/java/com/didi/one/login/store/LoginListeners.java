package com.didi.one.login.store;

/**
 * Listener types of the login store.
 */
public class LoginListeners {

    public interface LoginListener {
        void onSucc();

        void onFail();
    }

    /**
     * onSucc gets the new ticket.
     */
    public interface TokenListener {
        void onSucc(String ticket);

        void onFail();
    }

    public interface ChangePasswordListener {
        void onSuccess();

        void onFail();
    }
}
