/*
 * Builds the request for the password entry page: cell, password, rsakey, optional code and
 * selected, plus the shared fields that BaseParam fills from a Context. Each static
 * buildPasswordParam overload creates a fresh Builder, sets its arguments on it, and calls build,
 * which fills the common fields and returns the object.
 */
package com.didi.one.login.model;

import android.content.Context;

import java.io.Serializable;

/**
 * 输入密码页 Request Model
 */
public class PasswordParam extends BaseParam implements Serializable {
    private String cell;
    private String password;
    private String rsakey;
    private String code;
    /**
     * clogin always starts as "ok", and neither the builder nor any overload here changes it.
     */
    private String clogin = "ok";
    private String selected;

    /**
     * The overloads differ only in how many of code and selected they set; any value not passed
     * stays null.
     */
    public static PasswordParam buildPasswordParam(Context context, String cell, String password, String rsakey) {
        Builder builder = new Builder();
        builder.cell(cell)
                .password(password)
                .rsakey(rsakey);
        return builder.build(context);
    }

    public static PasswordParam buildPasswordParam(Context context, String cell, String password, String rsakey, String code) {
        Builder builder = new Builder();
        builder.cell(cell)
                .password(password)
                .rsakey(rsakey)
                .code(code);
        return builder.build(context);
    }

    public static PasswordParam buildPasswordParam(Context context, String cell, String password, String rsakey, String code, String selected) {
        Builder builder = new Builder();
        builder.cell(cell)
                .password(password)
                .rsakey(rsakey)
                .code(code)
                .selected(selected);
        return builder.build(context);
    }

    @Override
    public String toString() {
        return "PasswordParam{" +
                "cell='" + cell + '\'' +
                ", password='" + password + '\'' +
                ", code='" + code + '\'' +
                ", selected='" + selected + '\'' +
                '}';
    }

    public static class Builder {
        /**
         * Each Builder owns one PasswordParam, created along with the builder, and writes its
         * private fields directly. Calling build again returns and refills that same instance.
         */
        PasswordParam param = new PasswordParam();

        public Builder cell(String cell) {
            param.cell = cell;
            return this;
        }

        public Builder password(String password) {
            param.password = password;
            return this;
        }

        public Builder rsakey(String rsakey) {
            param.rsakey = rsakey;
            return this;
        }

        public Builder code(String code) {
            param.code = code;
            return this;
        }

        public Builder selected(String selected) {
            param.selected = selected;
            return this;
        }

        /**
         * buildCommonParam runs last, so the common fields are filled after the builder's own
         * values and just before the object is handed back.
         */
        public PasswordParam build(Context context) {
            param.buildCommonParam(context);
            return param;
        }
    }
}
