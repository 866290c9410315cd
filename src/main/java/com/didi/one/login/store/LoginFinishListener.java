package com.didi.one.login.store;

import android.app.Activity;

/**
 * Told once a login completes, with the login activity just before it finishes.
 */
public interface LoginFinishListener {
    void onFinish(Activity activity);
}
