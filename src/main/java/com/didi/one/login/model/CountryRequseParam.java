/*
 * Request for the country list that sends a caller-given md5 along with the common fields filled
 * in the constructor.
 */
package com.didi.one.login.model;

import android.content.Context;

import java.io.Serializable;

public class CountryRequseParam extends BaseParam implements Serializable {
    private String md5;

    public CountryRequseParam(Context context, String md5) {
        this.md5 = md5;
        buildCommonParam(context);
    }
}
