/*
 * Answers the transfer threads' network question from the active NetworkInfo, giving its type or
 * null.
 */
package com.torlaren.downup.trans;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * SystemFacade on the ConnectivityManager (needs ACCESS_NETWORK_STATE).
 */
class RealSystemFacade implements SystemFacade {

    private final Context mContext;

    RealSystemFacade(Context context) {
        mContext = context;
    }

    @Override
    public Integer getActiveNetworkType() {
        ConnectivityManager connectivity =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return null;
        }
        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        // No active network and a network not yet connected both give null, which TransThread
        // turns into status 195, waiting for network.
        if (activeInfo == null || !activeInfo.isConnected()) {
            return null;
        }
        return activeInfo.getType();
    }
}
