/*
 * User record with an Integer uid plus four string fields: username, username_zh, phone and email.
 */
package com.torlaren.vgt.mapping;

public class SSOUserInfo {
    public Integer uid;
    public String username,username_zh, phone, email;
}
