/*
 * Describes a driver login request used for debugging: its overrides point the request at a fixed
 * login endpoint, put the driver's account into the query as mobile alongside a passport type and
 * version 2, and leave headers untouched.
 */
package com.didichuxing.supervise.login.debug;

import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.ReqWrapper;
import com.android.volley.Response;

import java.util.Map;

public class DebugDriverLoginReq extends ReqWrapper<DebugDriverLoginResp> {

    public String account;

    public DebugDriverLoginReq(Response.Listener<DebugDriverLoginResp> listener, Response.ErrorListener errorListener, BaseConfig baseConfig) {
        super(listener, errorListener, baseConfig);
    }

    @Override
    public void rewriteUrlParameters(Map<String, String> urlParameters) {
        urlParameters.put("type", "passport");
        // Reads the public account field, so the caller has to assign it before send().
        urlParameters.put("mobile", account);
        urlParameters.put("version", "2");
    }

    @Override
    public void config(BaseConfig baseConfig) {
        baseConfig.setUrl("http://10.179.27.161:8000/tools/login.php?");
    }

    @Override
    public void rewriteHeaders(Map<String, String> headers) {
    }
}
