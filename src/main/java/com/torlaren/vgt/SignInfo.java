/*
 * Plain holder for the values the signing SDK's dispatcher reads: coordinates, identifiers and
 * phone.
 */
package com.torlaren.vgt;

public class SignInfo {
    public double lnt;
    public double lat;
    public String uuid;
    public String phone;
    public String A3;

    public SignInfo(String phone){
        this.phone = phone;
    }
}
