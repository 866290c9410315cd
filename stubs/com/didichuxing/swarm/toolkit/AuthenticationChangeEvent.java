// Stand-in for the host framework's toolkit (not to be had).
package com.didichuxing.swarm.toolkit;

public class AuthenticationChangeEvent {

    private final boolean authenticated;

    public AuthenticationChangeEvent(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
