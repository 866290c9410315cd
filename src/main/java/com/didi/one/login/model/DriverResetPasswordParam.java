/*
 * Password-reset request whose public fields the caller sets after construction; the constructor
 * has already filled the common fields.
 */
package com.didi.one.login.model;

import android.content.Context;

public class DriverResetPasswordParam extends BaseParam {
    public String cell;
    public String newpassword;
    public String rsakey;
    public String oldpassword;
    public String ticket;

    public DriverResetPasswordParam(Context context) {
        buildCommonParam(context);
    }
}
