// Stand-in for the host framework's toolkit (not to be had).
package com.didichuxing.swarm.toolkit;

public interface AuthenticationService {
    void addAuthenticationChangeListener(OnAuthenticationStateChangeListener listener);

    void removeAuthenticationChangeListener(OnAuthenticationStateChangeListener listener);
}
