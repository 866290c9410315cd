/*
 * Request for a count of unfinished tasks, answered as UnfinishedNumResp. It adds the api name
 * gs.dm.task.h5.count.tasks and version 1.0.0 to the URL parameters and leaves config and headers
 * unchanged.
 */
package com.torlaren.vgt.mapping;

import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.ReqWrapper;
import com.android.volley.Response;

import java.util.Map;

public class UnfinishedNumReq extends ReqWrapper<UnfinishedNumResp> {

    public String roleId;

    public UnfinishedNumReq(Response.Listener<UnfinishedNumResp> listener
            , Response.ErrorListener errorListener
            , BaseConfig config) {
        super(listener, errorListener, config);
    }

    @Override
    public void rewriteUrlParameters(Map<String, String> parameters) {
        parameters.put("api", "gs.dm.task.h5.count.tasks");
        parameters.put("apiVersion", "1.0.0");
    }

    @Override
    public void config(BaseConfig config) {

    }

    @Override
    public void rewriteHeaders(Map<String, String> headers) {

    }
}
