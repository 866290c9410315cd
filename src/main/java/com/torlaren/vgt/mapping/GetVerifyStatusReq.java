/*
 * Request whose listener gets a GetVerifyStatusResp. It puts the same api name and version as
 * GetDriverInfoReq into the URL parameters and leaves config and headers unchanged.
 */
package com.torlaren.vgt.mapping;

import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.ReqWrapper;
import com.android.volley.Response;

import java.util.Map;

public class GetVerifyStatusReq extends ReqWrapper<GetVerifyStatusResp> {
    public Long driverId;

    public GetVerifyStatusReq(Response.Listener<GetVerifyStatusResp> listener,
                              Response.ErrorListener errorListener, BaseConfig config) {
        super(listener, errorListener, config);
    }

    @Override
    public void config(BaseConfig config) {

    }

    @Override
    public void rewriteHeaders(Map<String, String> headers) {

    }

    @Override
    public void rewriteUrlParameters(Map<String, String> parameters) {
        // These two entries overwrite any existing "api" and "apiVersion" values in the given map.
        parameters.put("api", "gs.dm.getDriver");
        parameters.put("apiVersion", "1.0.0");
    }
}
