// Stand-in for the remote feature-toggle service (not to be had): what a periodic update checks.
package com.didichuxing.apollo.sdk;

public interface IApollo {
    void checkUpdate();
}
