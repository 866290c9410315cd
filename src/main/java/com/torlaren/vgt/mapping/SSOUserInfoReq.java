/*
 * Fetches the user behind an app ticket. ticket, client and platform go into the URL parameters,
 * config sets the get_user_by_app_ticket endpoint, and the reply comes back as SSOUserInfoResp.
 */
package com.torlaren.vgt.mapping;

import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.ReqWrapper;
import com.android.volley.Response;

import java.util.Map;

public class SSOUserInfoReq extends ReqWrapper<SSOUserInfoResp> {
    public String ticket;
    public String client;
    public String platform;

    public SSOUserInfoReq(Response.Listener<SSOUserInfoResp> listener, Response.ErrorListener errorListener, BaseConfig config) {
        super(listener, errorListener, config);
    }

    @Override
    public void rewriteUrlParameters(Map<String, String> parameters) {
        parameters.put("ticket", ticket);
        parameters.put("client", client);
        parameters.put("platform", platform);
    }

    @Override
    public void config(BaseConfig config) {
        // Sets the URL on the config passed in, replacing any URL it held before.
        config.setUrl("https://sso.example/auth/sso/api/get_user_by_app_ticket?");
    }

    @Override
    public void rewriteHeaders(Map<String, String> headers) {

    }
}
