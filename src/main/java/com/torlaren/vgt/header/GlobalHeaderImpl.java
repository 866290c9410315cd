/*
 * Supplies fixed values for the three headers that IGlobalHeader declares: any media type
 * accepted, caching disabled and a JSON body. Each getter returns the same constant on every call,
 * and none of them reads the stored config.
 */
package com.torlaren.vgt.header;

import com.torlaren.vgt.BaseConfig;

public class GlobalHeaderImpl implements IGlobalHeader{
    final private BaseConfig config;

    public GlobalHeaderImpl(BaseConfig config){
        this.config = config;
    }

    @Override
    public String getAccept() {
        return "*/*";
    }
    @Override
    public String getCacheControl() {
        return "no-cache";
    }
    @Override
    public String getContentType() {
        return "application/json";
    }
}
