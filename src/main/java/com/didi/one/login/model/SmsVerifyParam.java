/*
 * Collects an SMS code check request (cell, ticket, scene and code) through chained setters that
 * return this. build fills the BaseParam common fields on the same instance. Its
 * SCENE_SETTING_PASSWORD is a separate, reassignable static field from the one in
 * SetPasswordParam.
 */
package com.didi.one.login.model;

import android.content.Context;

import java.io.Serializable;

public class SmsVerifyParam extends BaseParam implements Serializable {

    /**
     * 设置密码
     */
    public static String SCENE_SETTING_PASSWORD = "7";


    private String cell;
    private String ticket;
    private String scene;
    private String code;

    public SmsVerifyParam cell(String cell) {
        this.cell = cell;
        return this;
    }

    public SmsVerifyParam scene(String scene){
        this.scene = scene;
        return this;
    }

    public SmsVerifyParam ticket(String ticket) {
        this.ticket = ticket;
        return this;
    }

    public SmsVerifyParam code(String code) {
        this.code = code;
        return this;
    }

    /**
     * Returns this instance after filling the common fields, so it can end a setter chain.
     */
    public SmsVerifyParam build(Context context) {
        buildCommonParam(context);
        return this;
    }

    @Override
    public String toString() {
        // Only cell is quoted in the text; ticket, scene and code print bare, for example
        // code=null when unset.
        return "SmsVerifyParam{" +
                "cell='" + cell + '\'' +
                ", ticket=" + ticket +
                ", scene=" + scene +
                ", code=" + code +
                '}';
    }
}
