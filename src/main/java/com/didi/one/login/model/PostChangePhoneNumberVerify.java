/*
 * Carries the old and new phone numbers, ticket, code and force flag as public fields, and fills
 * the BaseParam common fields when constructed.
 */
package com.didi.one.login.model;

import android.content.Context;

import java.io.Serializable;

public class PostChangePhoneNumberVerify extends BaseParam implements Serializable {

    /** 原手机号码. */
    public String oldCell;

    /** 新手机号码. */
    public String newCell;

    /** ticket(token). */
    public String ticket;

    /** 验证码. */
    public String code;

    /** 强制换绑标志. */
    public String force;

    public PostChangePhoneNumberVerify(Context context) {
        buildCommonParam(context);
    }
}
