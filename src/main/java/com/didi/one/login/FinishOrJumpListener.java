package com.didi.one.login;

/**
 * Implemented by the activity that hosts the login screens. The screens call it once the login,
 * or the password setting that follows it, is done.
 */
public interface FinishOrJumpListener {
    void onFinishOrJump();
}
