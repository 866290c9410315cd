/*
 * Request pairing a phone number with a verification code, plus the common fields, built through
 * the static factory or the Builder.
 */
package com.didi.one.login.model;

import android.content.Context;

import java.io.Serializable;

/**
 * 获取token参数
 */
public class GetTokenParamV2 extends BaseParam implements Serializable {
    private String cell;
    private String code;
    /**
     * Static, so it is not sent. Whatever a caller stores in scene, such as this "10", goes into
     * getBaseMap's map under the key scene; if scene is left unset, it is sent as "null".
     */
    public static final String FORGET_PASSWORD_FLOW = "10"; // 针对忘记密码流程
    public String scene;

    /**
     * Fills nothing, so the common fields come only from build or a later getBaseMap call.
     */
    public GetTokenParamV2() {


    }

    public static GetTokenParamV2 buildGetTokenParamV2(Context context, String cell, String code) {
        Builder builder = new Builder();
        builder.cell(cell).code(code);
        return builder.build(context);
    }

    /**
     * Leaves out scene along with the common fields.
     */
    @Override
    public String toString() {
        return "GetTokenParamV2{" +
                "cell='" + cell + '\'' +
                ", code='" + code + '\'' +
                '}';
    }

    public static class Builder {
        private GetTokenParamV2 paramV2;

        public Builder() {
            paramV2 = new GetTokenParamV2();
        }

        public Builder cell(String cell) {
            paramV2.cell = cell;
            return this;
        }

        public Builder code(String code) {
            paramV2.code = code;
            return this;
        }


        /**
         * Fills the common fields after cell and code are set and returns the same object.
         */
        public GetTokenParamV2 build(Context context) {
            paramV2.buildCommonParam(context);
            return paramV2;
        }
    }
}
