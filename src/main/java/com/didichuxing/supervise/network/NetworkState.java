/*
 * Integer codes for kinds of network connection, from 0 for disconnected to 5 for mobile; as plain
 * int constants, they don't limit callers to these values.
 */
package com.didichuxing.supervise.network;

public class NetworkState {


    /**
     * 网络断开或关闭
     */
    public static final int NETWORK_TYPE_INVALID = 0;
    /**
     * wap网络
     */
    public static final int NETWORK_TYPE_WAP = 1;
    /**
     * 2G网络
     */
    public static final int NETWORK_TYPE_2G = 2;
    /**
     * 3G和3G以上网络，或统称为快速网络
     */
    public static final int NETWORK_TYPE_3G = 3;
    /**
     * wifi网络
     */
    public static final int NETWORK_TYPE_WIFI = 4;
    /**
     * 手机移动网络
     */
    public static final int NETWORK_TYPE_MOBILE = 5;
}
