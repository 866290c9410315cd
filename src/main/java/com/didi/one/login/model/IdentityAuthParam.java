/*
 * Identity check request with a phone number, an ID card number, a verification code and an
 * optional selected value, plus the common fields. Both factory overloads chain the Builder
 * setters and end with build. They differ only in whether selected is set.
 */
package com.didi.one.login.model;

import android.content.Context;

import java.io.Serializable;

public class IdentityAuthParam extends BaseParam implements Serializable {
    private String cell;
    private String code;
    private String id_card;

    private String selected;

    /**
     * Leaves selected null, so getBaseMap sends it as "null".
     */
    public static IdentityAuthParam buildIdentityAuthParam(Context context,String cell,String id_card,String code){
        Builder builder = new Builder();
        builder.cell(cell).idCard(id_card).code(code);
        return builder.build(context);
    }

    public static IdentityAuthParam buildIdentityAuthParam(Context context,String cell,String id_card,String code,String selected){
        Builder builder = new Builder();
        builder.cell(cell).idCard(id_card).code(code).selected(selected);
        return builder.build(context);
    }

    /**
     * Leaves out id_card as well as the common fields.
     */
    @Override
    public String toString() {
        return "IdentityAuthParam{" +
                "cell='" + cell + '\'' +
                ", code='" + code + '\'' +
                ", selected='" + selected + '\'' +
                '}';
    }


    public static class Builder{
        /**
         * Package-private, so code in the same package can reach the object before build fills the
         * common fields.
         */
        IdentityAuthParam param;
        public Builder(){
             param = new IdentityAuthParam();
        }
        public Builder cell(String cell){
            param.cell = cell;
            return this;
        }
        public Builder idCard(String idCard){
            param.id_card = idCard;
            return this;
        }

        public Builder code(String code){
            param.code = code;
            return this;
        }
        public Builder selected(String selected){
            param.selected = selected;
            return this;
        }
        /**
         * Fills the common fields last and returns the same object the setters wrote to.
         */
        public IdentityAuthParam build(Context context){
            param.buildCommonParam(context);
            return param;
        }

    }

}
