/*
 * Carries the phone number, verification code, SMS flag and verification type for a code check,
 * plus the common BaseParam fields. The static factory chains the Builder setters and finishes
 * with build, which fills the common fields on the same object.
 */
package com.didi.one.login.model;

import android.content.Context;

import java.io.Serializable;

public class CaptchaVerifyParam extends BaseParam implements Serializable {
    private String cell;//手机号码
    private String verifycode;//校验码
    private String sendsms;//是否发送短信
    /**
     * Stays TYPE_LOGIN (0) if the builder's verifyType is never called; the static factory always
     * sets it.
     */
    private int verifytype = TYPE_LOGIN;//校验类型(0登录(默认),1解绑手机流程(含更换手机号)，2恒顺登录，3，账号注销验证手机号)

    /**
     * Allowed verifytype values; being static, they are never put into getBaseMap's map.
     */
    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_CHANGE_PHONE_NUMBER = 1;
    public static final int TYPE_DRIVER_LOGIN = 2;
    public static final int TYPE_CANCELLATION_ACCOUNT = 3;

    public CaptchaVerifyParam() {

    }

    public static CaptchaVerifyParam buildCaptchaVerifyParam(Context context, String cell, String verifyCode, boolean sendsms, int verifyType) {
        Builder builder = new Builder();
        builder.cell(cell).verifyCode(verifyCode).sendsms(sendsms).verifyType(verifyType);
        return builder.build(context);
    }

    @Override
    public String toString() {
        // Shows only cell, verifycode and sendsms; verifytype and the common fields are not
        // printed.
        return "CaptchaVerifyParam{" +
                "cell='" + cell + '\'' +
                ", verifycode='" + verifycode + '\'' +
                ", sendsms='" + sendsms + '\'' +
                '}';
    }

    public static class Builder {
        private CaptchaVerifyParam param;

        public Builder() {
            param = new CaptchaVerifyParam();
        }

        public Builder cell(String cell) {
            param.cell = cell;
            return this;
        }

        public Builder verifyCode(String verifyCode) {
            param.verifycode = verifyCode;
            return this;
        }

        public Builder sendsms(boolean sendsms) {
            // Stores the flag as a word, so true gives "true" and false gives "false" in the
            // request, not 1 or 0.
            String sendsmss = false +"";
            if (sendsms) {
                sendsmss = true+"";
            }
            param.sendsms = sendsmss;
            return this;
        }

        public Builder verifyType(int verifytype) {
            param.verifytype = verifytype;
            return this;
        }

        /**
         * Returns the very object the setters wrote to, not a copy, so setter calls made on this
         * builder afterwards still change the returned param.
         */
        public CaptchaVerifyParam build(Context context) {
            param.buildCommonParam(context);
            return param;
        }
    }

}
