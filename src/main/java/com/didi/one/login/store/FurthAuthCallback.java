package com.didi.one.login.store;

/**
 * Answer of a FurtherAuthListener. onFailed makes the screens drop the stored login.
 */
public interface FurthAuthCallback {
    void onSuccess();

    void onFailed(int errno, String error);
}
