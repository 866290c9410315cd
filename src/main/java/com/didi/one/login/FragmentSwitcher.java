/*
 * Contract for moving the login UI from one numbered state to another, optionally carrying a
 * Bundle of extra values to the target state.
 */
package com.didi.one.login;

import android.os.Bundle;

public interface FragmentSwitcher {

    /**
     * State ids passed as fromState and toState to transform.
     */
    int STATE_CODE = 1;
    int STATE_PHONE = 2;
    int STATE_PASSWORD_LOGIN = 3;
    int STATE_SET_PASSWORD = 4;
    int STATE_CAPTCHA = 5;
    int STATE_IDENTITY = 6;
    int STATE_CANCELLATION_ACCOUNT= 7;
    int STATE_CANCELLATION_ACCOUNT_FAILED= 8;

    /**
     * This form carries no Bundle; the three-argument form below passes one along.
     */
    @Deprecated
    void transform(int fromState, int toState);
    void transform(int fromState, int toState, Bundle bundle);
}
