package com.torlaren.downup.trans;

/**
 * What a transfer thread asks of the system.
 */
public interface SystemFacade {

    /**
     * @return the type of the active network (ConnectivityManager.TYPE_*), or null when there is
     *         none
     */
    Integer getActiveNetworkType();
}
