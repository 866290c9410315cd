/*
 * A static list, shared by every receiver instance, holds the listeners; onReceive reads the
 * current type through NetworkUtil and passes it to each.
 */
package com.didichuxing.supervise.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners the network type on each connectivity or wifi broadcast.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    private static final List<NetworkStateChangeListener> sListeners = new ArrayList<>();

    public static void register(NetworkStateChangeListener listener) {
        // Registering the same listener twice keeps one entry.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unRegister(NetworkStateChangeListener listener) {
        sListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = NetworkUtil.getNetWorkType(context);
        // Iterates a copy so a listener may unregister itself during stateChange.
        for (NetworkStateChangeListener listener : new ArrayList<>(sListeners)) {
            listener.stateChange(state);
        }
    }
}
