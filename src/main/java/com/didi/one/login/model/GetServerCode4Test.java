package com.didi.one.login.model;

import java.io.Serializable;

/**
 * Body of the test host's server-code request (/login/smsgetmo).
 */
public class GetServerCode4Test implements Serializable {

    private String phone;
    private int role;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
