/*
 * Manager login reply; the fragment copies its id, name and ticket into the user info.
 */
package com.didichuxing.supervise.login.debug;

public class DebugManagerLoginResp {
    public String driverManagerId;
    public String driverManagerName;
    public String ticket;
}
