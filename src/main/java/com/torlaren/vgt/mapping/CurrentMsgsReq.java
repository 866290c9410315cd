/*
 * Request whose listener receives a CurrentMsgsResp. It adds only an api name and a version to the
 * URL parameters, and its config and header hooks change nothing.
 */
package com.torlaren.vgt.mapping;

import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.ReqWrapper;
import com.android.volley.Response;

import java.util.Map;

public class CurrentMsgsReq  extends ReqWrapper<CurrentMsgsResp>{

    public String userType;
    public CurrentMsgsReq(Response.Listener<CurrentMsgsResp> listener, Response.ErrorListener errorListener, BaseConfig config) {
        super(listener, errorListener,config);
    }


    @Override
    public void rewriteUrlParameters(Map<String, String> parameters) {
        // put replaces any value already stored under "api" or "apiVersion" in the map passed in,
        // so these two entries are what that map holds afterwards.
        parameters.put("api", "gs.talos.msg.subscribe");
        parameters.put("apiVersion", "1.0.0");
    }

    @Override
    public void config(BaseConfig config) {

    }

    @Override
    public void rewriteHeaders(Map<String, String> headers) {

    }
}
