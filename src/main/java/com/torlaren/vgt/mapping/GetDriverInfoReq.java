/*
 * Request for one driver's profile, answered as GetDriverInfoResp. It adds only the api name
 * gs.dm.getDriver and version 1.0.0 to the URL parameters, and its config and header hooks change
 * nothing.
 */
package com.torlaren.vgt.mapping;

import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.ReqWrapper;
import com.android.volley.Response;

import java.util.Map;

public class GetDriverInfoReq extends ReqWrapper<GetDriverInfoResp> {

    public GetDriverInfoReq(Response.Listener<GetDriverInfoResp> listener, Response.ErrorListener errorListener, BaseConfig config) {
        super(listener, errorListener, config);
    }

    /**
     * Leaves the config as passed in, so no URL is set here, unlike the SSO and city lookup
     * requests, which call setUrl.
     */
    @Override
    public void config(BaseConfig config) {

    }

    @Override
    public void rewriteHeaders(Map<String, String> headers) {

    }

    public long driverId;


    @Override
    public void rewriteUrlParameters(Map<String, String> parameters) {
        parameters.put("api", "gs.dm.getDriver");
        parameters.put("apiVersion", "1.0.0");
    }

}
