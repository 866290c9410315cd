/*
 * Carries a phone number and a ticket as public fields, with the BaseParam common fields filled
 * from the Context at construction.
 */
package com.didi.one.login.model;

import android.content.Context;

import java.io.Serializable;

public class PostCheckChangePhoneNumber extends BaseParam implements Serializable {

    /** 手机号码. */
    public String cell;

    /** ticket(token). */
    public String ticket;

    public PostCheckChangePhoneNumber(Context context) {
        buildCommonParam(context);
    }
}
