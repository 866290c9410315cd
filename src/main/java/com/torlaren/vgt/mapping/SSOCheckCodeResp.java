/*
 * Reply with errno, errmsg and an SSOCheckCodeInfo holding username and ticket.
 */
package com.torlaren.vgt.mapping;

public class SSOCheckCodeResp {
    public Integer errno;
    public String errmsg;
    public SSOCheckCodeInfo data;
}
