/*
 * Request for sending a verification code to a phone number by text or voice, optionally tied to a
 * ticket and a scene. Each constructor sets its own fields first and then fills the common ones.
 */
package com.didi.one.login.model;

import android.content.Context;

import java.io.Serializable;

public class GetCodeParam extends BaseParam implements Serializable {
    public static final String FORGET_PASSWORD_FLOW = "10"; // 针对忘记密码流程
    /**
     * Like the other scene values here, this is static, so getBaseMap never sends it as a field; a
     * caller copies it into scene.
     */
    public static String SCENE_CANCELLATION_ACCOUNT = "8"; // 针对 账户注销场景

    public static String SETTING_PASSWORD = "7"; //设置密码使用的场景
    //手机号
    public String cell;
    //取码方式
    public int smstype;

    /**
     * Values for smstype: 0 for a text message, 1 for a voice call.
     */
    public static final int SMS_TYPE_0 = 0;// 普通短信
    public static final int SMS_TYPE_1 = 1;// 语音短信

    //验证码使用的场景
    public String scene;
    public String ticket;

    /**
     * Leaves cell, scene and ticket null and smstype at 0 for the caller to set; getBaseMap would
     * send those nulls as "null".
     */
    public GetCodeParam(Context context) {
        buildCommonParam(context);
    }

    /**
     * scene and ticket stay null here.
     */
    public GetCodeParam(Context context, String cell, int type) {
        this.cell = cell;
        this.smstype = type;
        buildCommonParam(context);
    }
    public GetCodeParam(Context context, String cell, int type, String ticket, String scene) {
        this.cell = cell;
        this.smstype = type;
        this.ticket = ticket;
        this.scene = scene;
        buildCommonParam(context);
    }

    @Override
    public String toString() {
        return "GetCodeParam{" +
                "cell='" + cell + '\'' +
                ", smstype=" + smstype +
                ", scene=" + scene +
                '}';
    }
}
