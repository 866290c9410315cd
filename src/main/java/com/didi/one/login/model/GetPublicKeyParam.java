/*
 * Request carrying a phone number plus the common fields, built through the static factory or the
 * public Builder. build fills the common fields after the number is set, and each Builder wraps a
 * single object.
 */
package com.didi.one.login.model;

import android.content.Context;

import java.io.Serializable;

public class GetPublicKeyParam extends BaseParam implements Serializable {
    //手机号
    private String cell;


    public static GetPublicKeyParam buildGetPublicKeyParam(Context context, String cell) {
        Builder builder = new Builder();
        builder.cell(cell);
        return builder.build(context);
    }

    @Override
    public String toString() {
        return "GetPublicKeyParam{" +
                "cell='" + cell + '\'' +
                '}';
    }

    public static class Builder {
        private GetPublicKeyParam param;

        public Builder() {
            param = new GetPublicKeyParam();
        }

        public Builder cell(String cell) {
            param.cell = cell;
            return this;
        }


        /**
         * Calling build twice returns the same object with its common fields refreshed.
         */
        public GetPublicKeyParam build(Context context) {
            param.buildCommonParam(context);
            return param;
        }
    }
}
