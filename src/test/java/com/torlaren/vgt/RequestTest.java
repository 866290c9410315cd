/*
 * Checks that a QueryCityIdReq reaches the inherited stub server with a sorted query, its two
 * fields as the JSON body and a non-empty wsgsig header, and that the reply comes back parsed into
 * the success listener. lookUpCity builds the request, sends it, calls idle() and then returns
 * what the server last received; the success listener stores the parsed reply in answer. A second
 * test checks that a BaseJsonRequest subclass overriding addRoot has getBody wrap the serialized
 * fields.
 */
package com.torlaren.vgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.didichuxing.supervise.AppTest;
import com.torlaren.vgt.mapping.QueryCityIdReq;
import com.torlaren.vgt.mapping.QueryCityIdResp;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

public class RequestTest extends AppTest {

    /**
     * Null until the success listener runs, so the non-null check in the first test proves a reply
     * was parsed and delivered.
     */
    private QueryCityIdResp answer;

    private StubServer.Request lookUpCity(double lat, double lng) {
        QueryCityIdReq req = new QueryCityIdReq(new Response.Listener<QueryCityIdResp>() {
            @Override
            public void onResponse(QueryCityIdResp response) {
                answer = response;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Turns an error response into an assertion failure that carries the Volley error,
                // instead of merely leaving answer null.
                throw new AssertionError(error);
            }
        }, new BaseConfig());
        req.lat = lat;
        req.lng = lng;
        req.send();
        idle();
        return server.lastRequest();
    }

    @Test
    public void aRequestSendsItsSortedQueryItsFieldsAndASignatureAndGetsItsReplyParsed() {
        StubServer.Request seen = lookUpCity(39.9, 116.4);

        // lat comes before lng, and each double is written in its shortest decimal form, so 39.9
        // and not 39.900000.
        assertEquals("lat=39.9&lng=116.4", seen.rawQuery);
        assertTrue("the driver's position goes over https", seen.tls);
        String body = new String(seen.body, StandardCharsets.UTF_8);
        assertEquals("only the request's own fields: listeners and config are @JsonIgnore",
                "{\"lat\":39.9,\"lng\":116.4}", body);
        assertFalse(seen.headers.get("wsgsig").isEmpty());
        assertNotNull(answer);
        assertEquals(0, answer.errno);
        assertEquals("Beijing in the stand-in's city table", 1, answer.area);
    }

    @Test
    public void aRequestThatWrapsItsBodyInARootSendsTheWrappedBody() throws Exception {
        // Listeners and config are null because this request only supplies the fields to
        // serialize; nothing is sent or answered.
        QueryCityIdReq req = new QueryCityIdReq(null, null, null);
        req.lat = 39.9;
        req.lng = 116.4;
        // parseNetworkResponse and deliverResponse get empty bodies because no reply is ever
        // parsed here; only addRoot matters.
        BaseJsonRequest<Object> request = new BaseJsonRequest<Object>(req.getConfig(), req) {
            @Override
            public String addRoot(String body) {
                return "{\"req\":" + body + "}";
            }

            @Override
            protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                return null;
            }

            @Override
            protected void deliverResponse(Object response) {
            }
        };

        // getBody serializes the fields and passes them through addRoot, so
        // {"lat":39.9,"lng":116.4} becomes {"req":{"lat":39.9,"lng":116.4}}.
        assertEquals("{\"req\":{\"lat\":39.9,\"lng\":116.4}}", new String(request.getBody(), StandardCharsets.UTF_8));
    }
}
