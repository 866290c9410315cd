/*
 * Holds the password check request: cell, password, rsakey and ticket, each with a getter and a
 * chaining setter that returns this, plus the BaseParam common fields.
 */
package com.didi.one.login.model;

import android.content.Context;

import java.io.Serializable;

/**
 * 密码验证 Request Model
 */
public class PasswordVerifyParam extends BaseParam implements Serializable {
    private String cell;
    private String password;
    private String rsakey;
    private String ticket;

    /**
     * Package-private, so only code in this package can create it; the common fields are filled
     * here, before any setter runs.
     */
    PasswordVerifyParam(Context context) {
        buildCommonParam(context);
    }

    public String getCell() {
        return cell;
    }

    public String getPassword() {
        return password;
    }

    public String getRsakey() {
        return rsakey;
    }

    public String getTicket() {
        return ticket;
    }

    public PasswordVerifyParam setCell(String cell) {
        this.cell = cell;
        return this;
    }

    public PasswordVerifyParam setPassword(String password) {
        this.password = password;
        return this;
    }

    public PasswordVerifyParam setRsakey(String rsakey) {
        this.rsakey = rsakey;
        return this;
    }

    public PasswordVerifyParam setTicket(String ticket) {
        this.ticket = ticket;
        return this;
    }

    @Override
    public String toString() {
        return "PasswordVerifyParam{" +
                "cell='" + cell + '\'' +
                ", password='" + password + '\'' +
                ", rsakey='" + rsakey + '\'' +
                ", ticket='" + ticket + '\'' +
                '}';
    }
}
