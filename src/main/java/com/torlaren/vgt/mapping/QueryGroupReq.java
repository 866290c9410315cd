/*
 * Request for a driver's group relation, answered as QueryGroupResp. It sends only the api name
 * gs.dm.cici.qryGroup and version 1.0.0 as URL parameters and leaves config and headers unchanged.
 */
package com.torlaren.vgt.mapping;

import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.ReqWrapper;
import com.android.volley.Response;

import java.util.Map;

/**
 * 司机组关系
 */
public class QueryGroupReq extends ReqWrapper<QueryGroupResp> {
    public QueryGroupReq(Response.Listener<QueryGroupResp> listener, Response.ErrorListener errorListener, BaseConfig config) {

        super(listener, errorListener, config);
    }

    @Override
    public void config(BaseConfig config) {

    }

    @Override
    public void rewriteHeaders(Map<String, String> headers) {

    }

    public Long memberId;

    @Override
    public void rewriteUrlParameters(Map<String, String> parameters) {
        // put overwrites any "api" or "apiVersion" value already in the map.
        parameters.put("api", "gs.dm.cici.qryGroup");
        parameters.put("apiVersion", "1.0.0");
    }
}
