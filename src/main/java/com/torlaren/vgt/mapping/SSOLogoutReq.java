/*
 * Logs out an SSO ticket. ticket, client and platform become URL parameters, config sets the
 * app_logout endpoint, and the reply is an errno/errmsg SSOLogoutResp.
 */
package com.torlaren.vgt.mapping;

import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.ReqWrapper;
import com.android.volley.Response;

import java.util.Map;

public class SSOLogoutReq extends ReqWrapper<SSOLogoutResp> {

    /**
     * No default is given to any of the three, so a field left unset is put into the parameters as
     * null.
     */
    public String ticket, client, platform;

    public SSOLogoutReq(Response.Listener<SSOLogoutResp> listener, Response.ErrorListener errorListener, BaseConfig config) {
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
        config.setUrl("https://sso.example/auth/sso/api/app_logout?");
    }

    @Override
    public void rewriteHeaders(Map<String, String> headers) {

    }
}
