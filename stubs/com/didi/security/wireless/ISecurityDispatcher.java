// Stand-in for the native request-signing library (not to be had).
package com.didi.security.wireless;

public interface ISecurityDispatcher {
    boolean sendMsg(int type, byte[] data);

    double getLng();

    double getLat();

    String getA3();

    String getSuuid();

    String getPhone();
}
