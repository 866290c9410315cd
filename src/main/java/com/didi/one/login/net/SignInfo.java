/*
 * A mutable holder for the phone, location and device values that ReqSignUtil hands to the
 * dispatcher.
 */
package com.didi.one.login.net;

public class SignInfo {
    public double lat;
    /**
     * Longitude; returned by the dispatcher's getLng.
     */
    public double lnt;
    public String A3;
    public String uuid;
    public String phone;

    public SignInfo(String phone) {
        this.phone = phone;
    }
}
