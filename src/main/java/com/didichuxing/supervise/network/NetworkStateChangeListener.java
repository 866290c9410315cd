/*
 * Callback that gives a listener the new network state as an int.
 */
package com.didichuxing.supervise.network;

public interface NetworkStateChangeListener {

    void stateChange(int state);
}
