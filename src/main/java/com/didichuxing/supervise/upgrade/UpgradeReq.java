/*
 * Volley request for the latest app version, with the response parsed into UpgradeResp through
 * ReqWrapper.
 */
package com.didichuxing.supervise.upgrade;

import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.ReqWrapper;
import com.android.volley.Response;

import java.util.Map;

public class UpgradeReq extends ReqWrapper<UpgradeResp> {
    public String currentCode;

    public UpgradeReq(Response.Listener<UpgradeResp> listener, Response.ErrorListener errorListener, BaseConfig baseConfig) {
        super(listener, errorListener, baseConfig);
    }

    @Override
    public void rewriteUrlParameters(Map<String, String> params) {
        // Names the remote API and its version as URL parameters. The header and config hooks add
        // nothing.
        params.put("api", "gs.dm.cici.latestAppVer");
        params.put("apiVersion", "1.0.0");
    }

    @Override
    public void rewriteHeaders(Map<String, String> headers) {
    }

    @Override
    public void config(BaseConfig baseConfig) {

    }
}
