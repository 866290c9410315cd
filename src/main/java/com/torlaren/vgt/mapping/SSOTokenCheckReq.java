/*
 * Checks an app ticket against the SSO check_app_ticket endpoint, sending ticket, client and
 * platform as URL parameters. Its listener is typed for SSOLogoutResp, so the caller reads only
 * errno and errmsg from the reply.
 */
package com.torlaren.vgt.mapping;

import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.ReqWrapper;
import com.android.volley.Response;

import java.util.Map;

public class SSOTokenCheckReq extends ReqWrapper<SSOLogoutResp> {

    public String ticket;
    public String client;
    public String platform;

    public SSOTokenCheckReq(Response.Listener<SSOLogoutResp> listener, Response.ErrorListener errorListener, BaseConfig config) {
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
        config.setUrl("https://sso.example/auth/sso/api/check_app_ticket?");
    }

    @Override
    public void rewriteHeaders(Map<String, String> headers) {

    }
}
