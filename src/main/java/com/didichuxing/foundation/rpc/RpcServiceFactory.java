/*
 * newRpcService builds one OkHttpClient per service and returns a dynamic proxy whose non-Object
 * methods all go to call(). call() sorts the arguments into ordered body and query maps, takes the
 * Callback argument and its type argument as the reply type, then builds and enqueues the request,
 * so the proxy returns at once. Every outcome, including errors while building the request, passes
 * through one Dispatch.
 */
package com.didichuxing.foundation.rpc;

import android.content.Context;

import com.didichuxing.foundation.io.Deserializer;
import com.didichuxing.foundation.io.Serializer;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;
import com.didichuxing.foundation.rpc.annotation.Deserialization;
import com.didichuxing.foundation.rpc.annotation.Path;
import com.didichuxing.foundation.rpc.annotation.QueryParameter;
import com.didichuxing.foundation.rpc.annotation.Serialization;
import com.didichuxing.foundation.rpc.annotation.Timeout;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torlaren.utils.StreamUtil;
import com.torlaren.utils.UiThreadHandler;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Makes an RpcService interface into HTTP calls: the URL is the base plus the method's @Path,
 * @Post sends the @BodyParameter values as a form, @Get sends the @QueryParameter values in the
 * query; a "" name spreads a Map's entries. A 2xx reply is read with the @Deserialization class
 * into the callback's type; anything else reaches onFailure. Callbacks run on the main thread.
 */
public class RpcServiceFactory {

    /**
     * Content type of every POST body; the bytes themselves come from the method's Serializer.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public RpcServiceFactory(Context context) {
    }

    @SuppressWarnings("unchecked")
    public <T extends RpcService> T newRpcService(Class<T> service, final String baseUrl) {
        // Shared by all calls of this proxy; without @Timeout on the interface OkHttp's own
        // defaults apply.
        final OkHttpClient client = new OkHttpClient();
        Timeout timeout = service.getAnnotation(Timeout.class);
        if (timeout != null) {
            client.setConnectTimeout(timeout.connectTimeout(), TimeUnit.MILLISECONDS);
            client.setReadTimeout(timeout.readTimeout(), TimeUnit.MILLISECONDS);
            client.setWriteTimeout(timeout.writeTimeout(), TimeUnit.MILLISECONDS);
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // equals, hashCode and toString run on the handler itself instead of making a
                // request.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // The request runs asynchronously and the proxy answers null, so results reach the
                // caller only through a Callback argument.
                call(client, baseUrl, method, args);
                return null;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void call(OkHttpClient client, String baseUrl, Method method, Object[] args) {
        // Keeps parameter order in the query and form; a repeated name keeps its first position
        // but the last value.
        Map<String, Object> body = new LinkedHashMap<>();
        Map<String, Object> query = new LinkedHashMap<>();
        RpcService.Callback<Object> callback = null;
        // Stays Object when the Callback is raw; a Callback<User> parameter makes it User, passed
        // on to the Deserializer.
        Type resultType = Object.class;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            // With several Callback arguments the last one wins.
            if (args[i] instanceof RpcService.Callback) {
                callback = (RpcService.Callback<Object>) args[i];
                Type type = method.getGenericParameterTypes()[i];
                if (type instanceof ParameterizedType) {
                    resultType = ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof BodyParameter) {
                    put(body, ((BodyParameter) annotation).value(), args[i]);
                } else if (annotation instanceof QueryParameter) {
                    put(query, ((QueryParameter) annotation).value(), args[i]);
                }
            }
        }
        // Built before the try so that failures while building the request reach the same callback
        // as network errors.
        final Dispatch dispatch = new Dispatch(callback);
        try {
            Path path = method.getAnnotation(Path.class);
            // The path is joined as text: a base ending in /api plus @Path "/user" gives
            // .../api/user; a malformed result makes parse return null.
            HttpUrl url = HttpUrl.parse(baseUrl + (path == null ? "" : path.value()));
            if (url == null) {
                throw new IOException("bad url " + baseUrl);
            }
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, Object> entry : query.entrySet()) {
                // String.valueOf turns a null value into the text "null"; OkHttp percent-encodes
                // names and values.
                urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
            Request.Builder request = new Request.Builder().url(urlBuilder.build());
            // Without @Post the builder keeps OkHttp's default GET and the body map is dropped.
            if (method.isAnnotationPresent(Post.class)) {
                // A @Post method needs @Serialization; without it getAnnotation returns null and
                // the NullPointerException is wrapped by the last catch.
                Serializer<Map<String, Object>> serializer = (Serializer<Map<String, Object>>)
                        method.getAnnotation(Serialization.class).value().newInstance();
                request.post(RequestBody.create(FORM, StreamUtil.read(serializer.serialize(body))));
            }
            // Made before enqueueing so reflection errors surface here, on the caller's thread,
            // rather than on OkHttp's worker.
            final Deserializer<Object> deserializer = deserializer(method, resultType);
            client.newCall(request.build()).enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    dispatch.failure(e);
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        // Any code outside 200 to 299 fails, e.g. a 404 gives "HTTP 404 Not Found"
                        // with the server's reason phrase.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " " + response.message());
                        }
                        Object value = deserializer.deserialize(response.body().byteStream());
                        // A null result counts as failure, so onSuccess never receives null.
                        if (value == null) {
                            throw new IOException("empty reply");
                        }
                        dispatch.success(value);
                    } catch (IOException e) {
                        dispatch.failure(e);
                    }
                }
            });
        } catch (IOException e) {
            dispatch.failure(e);
        } catch (Exception e) {
            // Anything else, such as a missing annotation or a failing constructor, is wrapped
            // because the callback accepts only IOException.
            dispatch.failure(new IOException(e));
        }
    }

    private void put(Map<String, Object> fields, String name, Object value) {
        if (name.isEmpty() && value instanceof Map) {
            fields.putAll((Map<String, Object>) value);
        } else {
            fields.put(name, value);
        }
    }

    @SuppressWarnings("unchecked")
    private Deserializer<Object> deserializer(Method method, Type type) throws Exception {
        Class<?> cls = method.getAnnotation(Deserialization.class).value();
        try {
            return (Deserializer<Object>) cls.getConstructor(Type.class).newInstance(type);
        } catch (NoSuchMethodException e) {
            return (Deserializer<Object>) cls.newInstance();
        }
    }

    /** Hands the outcome to the callback on the main thread. */
    private static class Dispatch {
        private final RpcService.Callback<Object> mCallback;

        Dispatch(RpcService.Callback<Object> callback) {
            mCallback = callback;
        }

        void success(final Object value) {
            run(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSuccess(value);
                }
            });
        }

        void failure(final IOException e) {
            run(new Runnable() {
                @Override
                public void run() {
                    mCallback.onFailure(e);
                }
            });
        }

        private void run(Runnable runnable) {
            // With no callback the outcome is dropped, so a call without one is fire-and-forget.
            if (mCallback == null) {
                return;
            }
            UiThreadHandler.post(runnable);
        }
    }
}
