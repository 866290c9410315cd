/*
 * Request asking for a verification code for a phone number. Outside code can only build it
 * through the static factory, because the Builder is private. The factory sets cell and smstype
 * and then fills the common fields.
 */
package com.didi.one.login.model;

import android.content.Context;

import java.io.Serializable;

public class GetKeeperParam extends BaseParam implements Serializable {
    //普通短信验证码
    public static int SMS_NORMAL = 0;
    //语音验证码
    public static int SMS_VOICE = 1;
    //手机号
    private String cell;
    //取码方式
    private int smstype;

    public static GetKeeperParam buildGetKeeperParam(Context context, String cell, int smstype) {
        Builder builder = new Builder();
        builder.cell(cell).smsType(smstype);
        return builder.build(context);
    }

    @Override
    public String toString() {
        return "GetKeeperParam{" +
                "cell='" + cell + '\'' +
                ", smstype=" + smstype +
                '}';
    }

    private static class Builder {
        private GetKeeperParam param;

        public Builder() {
            param = new GetKeeperParam();
        }

        public Builder cell(String cell) {
            param.cell = cell;
            return this;
        }

        public Builder smsType(int smsType) {
            param.smstype = smsType;
            return this;
        }


        /**
         * Fills the common fields after cell and smstype are set and returns the same object the
         * builder wrapped.
         */
        public GetKeeperParam build(Context context) {
            param.buildCommonParam(context);
            return param;
        }
    }
}
