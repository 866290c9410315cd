package com.didi.one.login.model;

import java.io.Serializable;

/**
 * Dialling rules of one country; field names are the keys of the country list reply.
 */
public class CountryRule implements Serializable {

    public String name;
    /** dialling code with "+", e.g. "+86" */
    public String code;
    public int area_id;
    public String flag_url;
    /** digits of a phone number; 0 = no fixed length */
    public int max_len;
    /** display pattern, 'x' for a digit, e.g. "xxx xxxx xxxx" */
    public String format;
    /** allowed leading digits; none = any */
    public String[] prefixes;

    public CountryRule(String name, String code, int area_id, String flag_url, int max_len,
                       String format, String[] prefixes) {
        this.name = name;
        this.code = code;
        this.area_id = area_id;
        this.flag_url = flag_url;
        this.max_len = max_len;
        this.format = format;
        this.prefixes = prefixes;
    }
}
