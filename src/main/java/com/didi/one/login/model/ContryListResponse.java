/*
 * Holds a country-list reply: an error number, a message, an md5 value and the list of country
 * rules.
 */
package com.didi.one.login.model;

import java.io.Serializable;
import java.util.List;

/**
 * 获取电话前缀的列表
 */
public class ContryListResponse implements Serializable {

    public int errno;
    public String errmsg;
    public String md5;
    List<CountryRule> data;

    /**
     * Returns null for both a missing and an empty list, so callers need only one null check.
     */
    public List<CountryRule> getCoutries() {
        if (data == null || data.size() <= 0) {
            return null;
        }
        return data;
    }

}
