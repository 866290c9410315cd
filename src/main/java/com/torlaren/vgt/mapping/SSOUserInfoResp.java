/*
 * Reply with errno, errmsg and the SSOUserInfo record in data.
 */
package com.torlaren.vgt.mapping;

public class SSOUserInfoResp {
    public Integer errno;
    public String errmsg;
    public SSOUserInfo data;

}
