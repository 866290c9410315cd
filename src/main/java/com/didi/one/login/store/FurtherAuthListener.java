package com.didi.one.login.store;

/**
 * Set by the host to check a fresh login itself before it counts: the screens hand over the new
 * token and wait for the callback.
 */
public interface FurtherAuthListener {
    void onFurtherAuth(String token, FurthAuthCallback callback);
}
