/*
 * Collects a password-setting request through chained methods that each store one value and return
 * this. build then fills the BaseParam common fields and returns the same object. toString shows
 * only cell, code and scene.
 */
package com.didi.one.login.model;

import android.content.Context;

import java.io.Serializable;

public class SetPasswordParam extends BaseParam implements Serializable {
    /**
     * 设置密码
     */
    public static String SCENE_SETTING_PASSWORD = "7";

    private String cell;
    private String password;
    private String rsakey;
    private String ticket;
    private String code;
    private String scene;

    public SetPasswordParam cell(String cell) {
        this.cell = cell;
        return this;
    }

    public SetPasswordParam password(String password) {
        this.password = password;
        return this;
    }

    public SetPasswordParam rsakey(String rsakey) {
        this.rsakey = rsakey;
        return this;
    }

    public SetPasswordParam ticket(String ticket) {
        this.ticket = ticket;
        return this;
    }

    public SetPasswordParam code(String code) {
        this.code = code;
        return this;
    }

    public SetPasswordParam scene(String scene) {
        this.scene = scene;
        return this;
    }

    /**
     * Call this last, after the chained setters. It fills the common fields on this same instance
     * rather than on a copy, so repeated calls refill the same object.
     */
    public SetPasswordParam build(Context context) {
        buildCommonParam(context);
        return this;
    }

    @Override
    public String toString() {
        return "SetPasswordParam{" +
                "cell='" + cell + '\'' +
                ", code='" + code + '\'' +
                ", scene='" + scene + '\'' +
                '}';
    }
}
