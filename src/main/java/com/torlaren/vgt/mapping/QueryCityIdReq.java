/*
 * Looks up a city area from a coordinate. lat and lng become URL parameters, config points the
 * request at the dGeoReverse endpoint, and the result arrives as QueryCityIdResp.
 */
package com.torlaren.vgt.mapping;

import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.ReqWrapper;
import com.android.volley.Response;

import java.util.Map;

public class QueryCityIdReq extends ReqWrapper<QueryCityIdResp> {
    public double lat;
    public double lng;

    public QueryCityIdReq(Response.Listener<QueryCityIdResp> listener, Response.ErrorListener errorListener, BaseConfig config) {
        super(listener, errorListener, config);
    }

    @Override
    public void rewriteUrlParameters(Map<String, String> parameters) {
        // String concatenation uses Double.toString, so 116.4 becomes "116.4" and a field never
        // assigned sends "0.0".
        parameters.put("lng", "" + lng);
        parameters.put("lat", "" + lat);
    }

    @Override
    public void config(BaseConfig config) {
        // Sets the URL on the config passed in, replacing whatever URL it held before this call.
        config.setUrl("https://api.example/gulfstream/driver/v2/other/dGeoReverse?");
    }

    @Override
    public void rewriteHeaders(Map<String, String> headers) {

    }
}
