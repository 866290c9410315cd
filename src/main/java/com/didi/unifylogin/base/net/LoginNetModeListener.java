/*
 * Tells the login library which passport environment to use, asked again whenever the library
 * asks.
 */
package com.didi.unifylogin.base.net;

public interface LoginNetModeListener {
    LoginEnvironment getDevMode();
}
