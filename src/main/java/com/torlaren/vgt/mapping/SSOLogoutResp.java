/*
 * Holds the errno code and errmsg text that the SSO logout endpoint replies with.
 */
package com.torlaren.vgt.mapping;

public class SSOLogoutResp {
    public Integer errno;
    public String errmsg;
}
