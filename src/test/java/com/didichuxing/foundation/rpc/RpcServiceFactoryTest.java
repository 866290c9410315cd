/*
 * Builds an RPC client from an annotated interface and checks that a request to a path the stub
 * server does not serve ends in onFailure with an IOException. The callback stores whichever
 * outcome arrives in an AtomicReference. The test idles the main looper until that reference is
 * set, because the reply is not available synchronously when the call returns.
 */
package com.didichuxing.foundation.rpc;

import static org.junit.Assert.assertTrue;

import com.didichuxing.foundation.gson.GsonDeserializer;
import com.didichuxing.foundation.gson.GsonFormSerializer;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;
import com.didichuxing.foundation.rpc.annotation.Deserialization;
import com.didichuxing.foundation.rpc.annotation.Path;
import com.didichuxing.foundation.rpc.annotation.Serialization;
import com.didichuxing.supervise.AppTest;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RpcServiceFactoryTest {

    /**
     * The annotations make the call a POST, Gson form-encoded, with a Gson-parsed JSON reply. The
     * map is sent as body parameter "q".
     */
    interface Passport extends RpcService {
        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/nowhere")
        void nowhere(@BodyParameter("q") Map<String, String> param, Callback<JsonObject> callback);
    }

    @Before
    public void startServer() {
        // The stub server is started before every test, so each request has something to answer
        // it.
        StubServer.start();
    }

    @Test
    public void nonSuccessReplyReachesOnFailure() throws Exception {
        Passport passport = new RpcServiceFactory(RuntimeEnvironment.getApplication())
                .newRpcService(Passport.class, "http://passport-test.example/passport");
        AtomicReference<Object> outcome = new AtomicReference<>();
        // The callback only records the result; it asserts nothing itself, so a wrong branch shows
        // up in the check below.
        passport.nowhere(Collections.singletonMap("cell", "13800000000"), record(outcome));

        // Loops for at most 20 s, idling the main looper and sleeping 20 ms between checks, until
        // either callback has stored something.
        AppTest.idleUntil(() -> outcome.get() != null);
        Object result = outcome.get();
        assertTrue("onFailure expected, got " + result, result instanceof IOException);
        // The failure's message must carry the 404 status, so a failure for another reason would
        // not pass.
        assertTrue(((IOException) result).getMessage(), ((IOException) result).getMessage().contains("404"));
    }

    /**
     * Stores the success value or the failure into the same reference, so the test can tell them
     * apart with instanceof.
     */
    private static RpcService.Callback<JsonObject> record(final AtomicReference<Object> outcome) {
        return new RpcService.Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject value) {
                outcome.set(value);
            }

            @Override
            public void onFailure(IOException e) {
                outcome.set(e);
            }
        };
    }
}
