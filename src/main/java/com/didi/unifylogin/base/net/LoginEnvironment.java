package com.didi.unifylogin.base.net;

/**
 * The passport environment the app runs against.
 */
public enum LoginEnvironment {
    DEBUG,
    RELEASE,
    PRE_RELEASE
}
