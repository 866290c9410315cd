/*
 * Holds a bizType code, a body string and a url.
 */
package com.torlaren.vgt.mapping;

public class Payload {
    public Integer bizType;
    public String body;
    public String url;
}
