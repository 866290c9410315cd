/*
 * Username and ticket carried in the data field of SSOCheckCodeResp.
 */
package com.torlaren.vgt.mapping;

public class SSOCheckCodeInfo {
    public String username;
    public String ticket;
}
