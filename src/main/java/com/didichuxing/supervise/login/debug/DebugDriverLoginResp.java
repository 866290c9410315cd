/*
 * Driver login reply; the fragment copies its ticket, id and name into the user info.
 */
package com.didichuxing.supervise.login.debug;

public class DebugDriverLoginResp {

    public String ticket;
    public String driverId;
    public String driverName;
}
