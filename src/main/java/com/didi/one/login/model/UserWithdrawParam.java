/*
 * A serializable request object for the withdraw call, holding a phone number, ticket, verify code
 * and code on top of the shared fields from BaseParam. It is filled through the nested Builder,
 * whose build step adds the common parameters from a Context. The two static factories are
 * shortcuts for that chain.
 */
package com.didi.one.login.model;

import android.content.Context;

import java.io.Serializable;

public class UserWithdrawParam extends BaseParam implements Serializable{

    private String cell;
    private String ticket;
    private String verifycode;
    private String code;


    /**
     * Every setter writes straight into the one instance made in the constructor, and build hands
     * back that same object. Reusing a Builder after build therefore changes a param that is
     * already returned.
     */
    public static class Builder {
        private UserWithdrawParam param;

        public Builder() {
            param = new UserWithdrawParam();
        }

        public Builder cell(String cell) {
            param.cell = cell;
            return this;
        }

        public Builder ticket(String ticket) {
            param.ticket = ticket;
            return this;
        }

        public Builder verifyCode(String verifyCode) {
            param.verifycode = verifyCode;
            return this;
        }

        public Builder code(String code) {
            param.code = code;
            return this;
        }

        /**
         * Call this last: the common parameters are filled only here, from the given Context.
         */
        public UserWithdrawParam build(Context context) {
            param.buildCommonParam(context);
            return param;
        }
    }

    /**
     * Leaves verifycode and code null; only cell, ticket and the common parameters are set.
     */
    public static UserWithdrawParam buildUserWithdrawParam(Context context, String cell, String ticket) {
        return new Builder().cell(cell)
                .ticket(ticket).build(context);
    }

    public static UserWithdrawParam buildUserWithdrawParam(Context context, String cell, String ticket, String verifyCode, String code) {
        return new Builder().cell(cell)
                .ticket(ticket).verifyCode(verifyCode)
                .code(code).build(context);
    }

    @Override
    public String toString() {
        return "UserWithdrawParam{" +
                "cell = '" + cell + '\'' +
                "ticket = '" + ticket + '\'' +
                "verifycode = '" + verifycode + '\'' +
                "code = '" + code + '\'' +
                '}';
    }
}
