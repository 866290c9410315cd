/*
 * Reports which login environment the host app selected; LoginAPI reads it.
 */
package com.didi.one.login.net;

public interface DevModeListener {

    enum LoginEnvironment{
        PreRelease,
        Undefine,
        Release,
        Debug,
    }

    LoginEnvironment getDevMode();
}
