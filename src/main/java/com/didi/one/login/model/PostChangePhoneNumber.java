/*
 * Carries phone-change request fields (cell, verifycode, scene, idfa and smstype) that callers set
 * directly, and fills the BaseParam common fields from the Context in its constructor.
 */
package com.didi.one.login.model;

import android.content.Context;

import java.io.Serializable;

public class PostChangePhoneNumber extends BaseParam implements Serializable {

    public final static int TYPE_SMS = 0;
    public final static int TYPE_VOICE = 1;

    /** 6.换绑手机号. */
    public final static String TYPE_CHANGE_PHONE = "6";

    /** 手机号码. */
    public String cell;

    /** 验证码. */
    public String verifycode;

    /** 场景. */
    public String scene;

    public String idfa;

    /** 0: 短信验证, 1: 语音验证. */
    public int smstype;

    public PostChangePhoneNumber(Context context) {
        buildCommonParam(context);
    }
}
