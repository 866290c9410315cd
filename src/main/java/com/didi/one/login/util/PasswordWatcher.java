/*
 * Validates a password field after each edit and reports the result to an optional listener, using
 * the longer minimum once setIsSetPassword(true) has been called.
 */
package com.didi.one.login.util;

import android.text.Editable;
import android.text.TextWatcher;

public class PasswordWatcher implements TextWatcher {
    private PasswordStatusListener statusListener;
    private boolean isSetPassword;

    public PasswordWatcher() {
        isSetPassword=false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The error is cleared first on every edit and shown again at once if the text is still
        // invalid, so the listener sees clear, show and complete(false) in that order.
        if (statusListener != null) {//去除错误状态提示
            statusListener.onClearPasswordError();
        }
        // Example: with isSetPassword true, "abc1234" has 7 characters and fails; with it false,
        // the same text passes.
        if (PasswordUtils.isValid(s.toString(), isSetPassword)) {
            if(statusListener != null){
                statusListener.onPasswordComplete(true);
            }
        } else{
            if (statusListener != null) {
                statusListener.onShowPasswordError();
                statusListener.onPasswordComplete(false);
            }
        }
    }

    public interface PasswordStatusListener {
        void onPasswordComplete(boolean isSucc);

        void onClearPasswordError();

        void onShowPasswordError();
    }

    public void setIsSetPassword(boolean isSetPassword){
        this.isSetPassword=isSetPassword;
    }

    /**
     * 设置需要监听引起的错误状态的视图.
     *
     * @param statusListener
     */
    public void setPasswordStatusListener(PasswordStatusListener statusListener) {
        this.statusListener = statusListener;
    }
}
