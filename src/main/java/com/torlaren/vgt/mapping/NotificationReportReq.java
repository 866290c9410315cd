/*
 * Report request whose URL parameters come entirely from the caller-filled mParams map. It is
 * answered with an errno/errmsg NotificationReportResp.
 */
package com.torlaren.vgt.mapping;

import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.ReqWrapper;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class NotificationReportReq extends ReqWrapper<NotificationReportResp> {
    /**
     * rewriteUrlParameters copies these entries into the outgoing parameters. Because the field is
     * public and mutable, whatever it holds at that call is what gets added.
     */
    public Map<String, String> mParams = new HashMap<>();

    public NotificationReportReq(Response.Listener<NotificationReportResp> listener, Response.ErrorListener errorListener, BaseConfig config) {
        super(listener, errorListener, config);
    }

    @Override
    public void rewriteUrlParameters(Map<String, String> parameters) {
        // putAll replaces any existing entry with the same key; for example, an "api" key in
        // mParams would override one already present in parameters.
        parameters.putAll(mParams);
    }

    @Override
    public void config(BaseConfig config) {

    }

    @Override
    public void rewriteHeaders(Map<String, String> headers) {

    }
}
