/*
 * Sends a code to the SSO check_code endpoint. code, app_id and app_key go into the URL
 * parameters, the Content-Type header is set to form encoding, and config sets the endpoint URL.
 * The reply arrives as SSOCheckCodeResp.
 */
package com.torlaren.vgt.mapping;

import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.ReqWrapper;
import com.android.volley.Response;

import java.util.Map;

public class SSOCheckCodeReq extends ReqWrapper<SSOCheckCodeResp>{
    public String code;
    public String app_id;
    public String app_key;

    public SSOCheckCodeReq(Response.Listener<SSOCheckCodeResp> listener, Response.ErrorListener errorListener, BaseConfig config) {
        super(listener, errorListener, config);
    }


    @Override
    public void rewriteUrlParameters(Map<String, String> parameters) {
        parameters.put("code", code);
        parameters.put("app_id", app_id);
        parameters.put("app_key", app_key);
    }

    @Override
    public void rewriteHeaders(Map<String, String> headers) {
        // This is the only request here whose header hook writes anything. It replaces any value
        // already stored under this exact key and differs from the application/json that
        // GlobalHeaderImpl returns.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public void config(BaseConfig config) {
        config.setUrl("https://sso.example/auth/sso/api/check_code?");
    }



}
