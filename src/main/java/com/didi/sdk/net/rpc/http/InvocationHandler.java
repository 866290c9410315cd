/*
 * Turns a call on an RPC service method into an OkHttp request, and turns the response back into a
 * result object. invoke(target) gets an OkHttpClient cached per service class and applies the
 * certificate and timeout properties to it. createRequest then builds the URL from the target's
 * URI, the @Path values and the path and query parameters, and adds headers, cookies and a
 * serialized body. With an RpcCallback as last argument the call is enqueued, and the callback is
 * delivered on the main thread or the network thread according to @TargetThread. Otherwise the
 * call runs synchronously and the deserialized body is returned. All clients share one Dispatcher,
 * so cancel(tag) reaches any request tagged with a target id.
 */
package com.didi.sdk.net.rpc.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import com.didi.sdk.io.Deserializer;
import com.didi.sdk.io.FormSerializer;
import com.didi.sdk.io.Serializer;
import com.didi.sdk.io.TypedDeserializer;
import com.didi.sdk.io.TypedSerializer;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.net.UserAgent;
import com.didi.sdk.net.http.HttpHeaders;
import com.didi.sdk.net.http.HttpMethod;
import com.didi.sdk.net.rpc.AbstractRpcServiceInvocationHandler;
import com.didi.sdk.net.rpc.RpcCallback;
import com.didi.sdk.net.rpc.RpcException;
import com.didi.sdk.net.rpc.RpcService;
import com.didi.sdk.net.rpc.RpcServiceInvocationTarget;
import com.didi.sdk.net.rpc.RpcTimeoutException;
import com.didi.sdk.net.rpc.annotation.Deserialization;
import com.didi.sdk.net.rpc.annotation.HttpDelete;
import com.didi.sdk.net.rpc.annotation.HttpPost;
import com.didi.sdk.net.rpc.annotation.HttpPut;
import com.didi.sdk.net.rpc.annotation.Serialization;
import com.didi.sdk.net.rpc.annotation.TargetThread;
import com.didi.sdk.net.rpc.annotation.ThreadType;
import com.didi.sdk.net.rpc.http.annotation.Delete;
import com.didi.sdk.net.rpc.http.annotation.Head;
import com.didi.sdk.net.rpc.http.annotation.Patch;
import com.didi.sdk.net.rpc.http.annotation.Post;
import com.didi.sdk.net.rpc.http.annotation.Put;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okio.Buffer;
import okio.BufferedSink;

/**
 * 基于HTTP协议的RPC调用处理器实现
 */
class InvocationHandler extends AbstractRpcServiceInvocationHandler implements HttpHeaders {


    /**
     * Header names that call properties may forward as request headers, besides any name starting
     * with "X-" or "x-". Matching is exact and case-sensitive, so "Content-Type" passes while
     * "content-type" is dropped.
     */
    private static final Set<String> STANDARD_HTTP_HEADERS = Collections.unmodifiableSet(new HashSet<String>(
            Arrays.asList("Accept", "Accept-Charset", "Accept-Encoding", "Accept-Language", "Authorization",
                    "Cache-Control", "Content-Disposition", "Content-Encoding", "Content-Length", "Content-Location",
                    "Content-Transfer-Encoding", "Content-Type", "Cookie", "Date", "Etag", "Expires", "Host",
                    "If-Match", "If-Modified-Since", "If-None-Match", "If-Unmodified-Since", "Last-Modified",
                    "Set-Cookie", "User-Agent", "Vary", "WWW-Authenticate")));
    /**
     * Fallback for calculateAvailableCacheSize when free space cannot be read: 32 * 1024 * 1024 =
     * 33,554,432 bytes.
     */
    private static final long DEFAULT_CACHE_SIZE = 32 * 1024 * 1024;// 32M
    private static final Logger sLogger = LoggerFactory.getLogger(InvocationHandler.class);
    /**
     * One dispatcher is shared by every cached client, so the calls of all services run on the
     * same executor and cancel can find any of them by tag.
     */
    private static final Dispatcher sDispatcher = new Dispatcher(THREAD_POOL_EXECUTOR);
    /**
     * Holds one client per service class, created on first use and reused afterwards.
     */
    private static final Map<Class<? extends RpcService>, OkHttpClient> sServiceClientMapping =
            new ConcurrentHashMap<Class<? extends RpcService>, OkHttpClient>();

    /**
     * Sent as the User-Agent header of every request.
     */
    private final UserAgent mUserAgent;
    /**
     * Posts callbacks to the main looper when the target thread type is MAIN.
     */
    private final Handler mMainHandler;

    public InvocationHandler(Context context) {
        // The base class receives the scheme names "http" and "https".
        super(context, "http", "https");

        mUserAgent = new WebUserAgent(context);
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public UserAgent getUserAgent() {
        return mUserAgent;
    }

    /**
     * 调用RPC服务方法
     *
     * @return RPC服务方法执行的结果对象
     * @throws RpcException        RPC过程中失败
     * @throws RpcTimeoutException 超时
     * @throws Throwable           其它原因导致调用失败
     */
    @Override
    public Object invoke(RpcServiceInvocationTarget target) throws Throwable {
        String scheme = target.getUri().getScheme();
        Map<String, String> properties = target.getProperties();
        // The client is shared with every other call to the same service class, so the certificate
        // and timeout changes below stay on it after this call returns.
        OkHttpClient okHttpClient = getOkHttpClient(target);

        // 使用平台默认的证书效验
        if ("https".equalsIgnoreCase(scheme)
                && "disable".equals(properties.get("rpc.certificate.verification"))) {
            sLogger.debug("Use platform default certificate verification");

            // With null key and trust managers, init uses the platform's default managers, so the
            // server certificate is checked against the system trust store and the hostname with
            // HttpsURLConnection's default verifier.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());

            okHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
            okHttpClient.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }

        // HTTP 连接超时时间
        if (properties.containsKey("rpc.http.connection.timeout")) {
            String value = properties.get("rpc.http.connection.timeout");
            try {
                // Values are milliseconds, so "15000" gives a 15 second connect timeout. A
                // non-numeric value is logged and the earlier timeout is kept.
                okHttpClient.setConnectTimeout(Long.parseLong(value), TimeUnit.MILLISECONDS);
            } catch (NumberFormatException e) {
                sLogger.error("Illegal value of property %s: %s", "rpc.http.connection.timeout", value);
            }
        }

        // HTTP 读数据超时时间
        if (properties.containsKey("rpc.http.read.timeout")) {
            String value = properties.get("rpc.http.read.timeout");
            try {
                // Parsed the same way as the connect timeout; an unparsable value leaves the read
                // timeout unchanged.
                okHttpClient.setReadTimeout(Long.parseLong(value), TimeUnit.MILLISECONDS);
            } catch (NumberFormatException e) {
                sLogger.error("Illegal value of property %s: %s", "rpc.http.read.timeout", value);
            }
        }

        // HTTP 写数据超时时间
        if (properties.containsKey("rpc.http.write.timeout")) {
            String value = properties.get("rpc.http.write.timeout");
            try {
                // Parsed the same way as the connect timeout; an unparsable value leaves the write
                // timeout unchanged.
                okHttpClient.setWriteTimeout(Long.parseLong(value), TimeUnit.MILLISECONDS);
            } catch (NumberFormatException e) {
                sLogger.error("Illegal value of property %s: %s", "rpc.http.write.timeout", value);
            }
        }

        // Runtime, RPC and timeout exceptions pass through unchanged. Any other Exception, such as
        // an IOException from the network, is wrapped as an RpcException with code -1. Errors are
        // not caught here and propagate as they are.
        try {
            return invoke(okHttpClient, target);
        } catch (RuntimeException | RpcException | RpcTimeoutException e) {
            throw e;
        } catch (Exception e) {
            throw new RpcException(-1, e.getMessage(), e);
        }
    }

    @Override
    public void cancel(Object tag) {
        // createRequest tags each request with target.getId(), so passing that id cancels the
        // matching queued or running call on the shared dispatcher.
        sDispatcher.cancel(tag);
    }

    /**
     * 调用RPC服务方法
     *
     * @param client HTTP协议客户端
     * @param target RPC服务调用目标对象
     * @return RPC服务方法执行的结果对象
     * @throws Throwable 可能触发的所有异常
     */
    protected Object invoke(OkHttpClient client, final RpcServiceInvocationTarget target) throws Throwable {
        Method method = target.getMethod();
        final Class<?> returnType = method.getReturnType();
        final ThreadType threadType = getTargetThreadType(target);
        final RpcCallback cb = getRpcCallback(target);
        // Whether a callback argument is present is the only thing that decides between enqueue
        // and execute.
        final boolean isAsynchronous = (cb != null);
        // createRequest needs the flag so that the callback argument is not counted when deciding
        // whether to send a body.
        final Request request = createRequest(target, isAsynchronous);

        // 异步调用
        if (isAsynchronous) {
            // enqueue returns at once; the Callback methods run later on a dispatcher thread.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Request request, IOException t) {
                    callbackOnFailure(cb, request, threadType, t);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Async results are deserialized to the callback's declared type, not to the
                    // method's return type.
                    Type type = cb.getType();
                    try {
                        // Any non-2xx response fails as on the synchronous path.
                        if (!response.isSuccessful()) {
                            throw new RpcException(response.code(), response.message());
                        }
                        Object result = deserializeResponse(target, response, type);
                        // A null result from the deserializer is reported as a failure rather than
                        // delivered as a success.
                        if (null == result) {
                            callbackOnFailure(cb, request, threadType,
                                    new RpcException(-1, "Initialize " + type.getClass().getName() + " failed"));
                        } else {
                            callbackOnSuccess(cb, request, threadType, result);
                        }
                    } catch (Exception e) {
                        callbackOnFailure(cb, request, threadType, e);
                    } finally {
                        // The body is closed on every path, including HTTP errors and
                        // deserialization errors, so the connection is released.
                        ResponseBody body = response.body();
                        if (null != body) {
                            try {
                                body.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                    }
                }
            });

            // A void method gives the caller null; any other return type gets the request tag,
            // which is the target id that can later be passed to cancel.
            return (Void.class.isAssignableFrom(returnType) || Void.TYPE.isAssignableFrom(returnType) ? null
                    : request.tag());
        }

        // 同步调用
        Response response = client.newCall(request).execute();
        // execute above blocks the calling thread. From here the body is always closed, whether
        // deserialization succeeds or a non-2xx status becomes an RpcException carrying the HTTP
        // code and message.
        try {
            if (response.isSuccessful()) {
                return deserializeResponse(target, response, returnType);
            }
            throw new RpcException(response.code(), response.message());
        } finally {
            ResponseBody body = response.body();
            if (null != body) {
                try {
                    body.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 获取HTTP协议客户端对象实例
     *
     * @param target RPC服务调用目标对象
     * @return HTTP协议客户端
     */
    OkHttpClient getOkHttpClient(RpcServiceInvocationTarget target) {
        // Clients are keyed by service class, so all methods of one service share the cookies,
        // interceptors and timeouts.
        Class<? extends RpcService> serviceClass = target.getServiceClass();
        if (sServiceClientMapping.containsKey(serviceClass)) {
            return sServiceClientMapping.get(serviceClass);
        }

        // Creation runs under the map's lock, while the lookup above takes no lock.
        synchronized (sServiceClientMapping) {
            OkHttpClient client = new OkHttpClient();
            // Cookies are kept by the JVM-wide default cookie handler, so they are shared beyond
            // this client.
            client.setCookieHandler(CookieManager.getDefault());
            client.setDispatcher(sDispatcher);

            // 开启HTTP日志
            if (sLogger.isDebugEnabled()) {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                if (sLogger.isTraceEnabled()) {
                    interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                } else {
                    interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                }
                client.interceptors().add(interceptor);
            }

            // SPI的方式加载拦截器
            try {
                // Interceptor implementations registered as services and visible to the context's
                // class loader are appended after the logging interceptor, in the loader's order.
                // If loading throws, no further interceptors are added, but the client is still
                // created and cached.
                Iterator<Interceptor> interceptors = ServiceLoader.
                        load(Interceptor.class, getContext().getClassLoader()).iterator();
                while (interceptors.hasNext()) {
                    Interceptor interceptor = interceptors.next();
                    if (interceptor != null) {
                        client.interceptors().add(interceptor);
                    }
                }
            } catch (Exception e) {
                sLogger.error(e.getMessage(), e);
            }

            sServiceClientMapping.put(serviceClass, client);
            return client;
        }
    }

    /**
     * 创建RPC请求对象
     *
     * @param target          RPC服务调用目标对象
     * @param isAsynchronous  异步表示
     * @return HTTP协议请求对象
     * @throws Throwable 可能导致的任何异常
     */
    Request createRequest(RpcServiceInvocationTarget target, boolean isAsynchronous) throws Throwable {
        Class<? extends RpcService> serviceClass = target.getServiceClass();
        Method method = target.getMethod();
        Object[] args = target.getArguments();

        // 请求URI
        Uri uri = target.getUri();
        Uri.Builder uriBuilder = new Uri.Builder();

        // The base URI is copied part by part in encoded form, so existing escapes are kept and
        // the @Path values can be appended.
        uriBuilder.scheme(uri.getScheme());
        uriBuilder.encodedAuthority(uri.getEncodedAuthority());
        uriBuilder.encodedPath(uri.getEncodedPath());
        uriBuilder.encodedQuery(uri.getEncodedQuery());

        // 服务类注解中的URL
        if (serviceClass.isAnnotationPresent(com.didi.sdk.net.rpc.annotation.Path.class)) {
            // Leading slashes are removed before appending. A base path "/api" with class path
            // "/v1" and method path "/user" yields "/api/v1/user".
            uriBuilder.appendEncodedPath(serviceClass.getAnnotation(com.didi.sdk.net.rpc.annotation.Path.class)
                    .value().replaceAll("^/+", ""));
        }

        // 方法注解中的URL
        if (method.isAnnotationPresent(com.didi.sdk.net.rpc.annotation.Path.class)) {
            uriBuilder.appendEncodedPath(method.getAnnotation(com.didi.sdk.net.rpc.annotation.Path.class)
                    .value().replaceAll("^/+", ""));
        }

        // 重新构建URI
        uri = uriBuilder.build();

        // 处理路径参数
        String encodedPath = uri.getEncodedPath();
        // Placeholders are filled only when the path contains both "{" and "}". Each path
        // parameter replaces every "{name}" with String.valueOf of its value, so "/users/{id}"
        // with id=42 gives "/users/42". A name with no matching placeholder changes nothing.
        if (-1 != encodedPath.indexOf("{") && -1 != encodedPath.indexOf("}")) {
            Map<String, Object> pathParams = target.getPathParameters();
            for (Map.Entry<String, Object> entry : pathParams.entrySet()) {
                encodedPath = encodedPath
                        .replaceAll("\\{" + entry.getKey() + "\\}", String.valueOf(entry.getValue()));
                // The builder's path is refreshed after each replacement, so the rebuild below
                // sees every substitution.
                uriBuilder.encodedPath(encodedPath);
            }
        }

        // 重新构建URI
        uri = uriBuilder.build();

        // URI
        HttpUrl.Builder urlBuilder = HttpUrl.parse(uri.toString()).newBuilder();
        // 请求构建者
        Request.Builder requestBuilder = new Request.Builder();

        // 添加查询参数
        Map<String, Object> queryParams = target.getQueryParameters();
        // Query parameters come after any query already in the base URI. HttpUrl encodes them, and
        // a null value becomes the string "null".
        for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }

        // 添加HTTP HEADER参数: Accept-Language
        requestBuilder.addHeader("Accept-Language", Locale.getDefault().getLanguage());

        // 添加User-Agent HTTP HEADER参数
        requestBuilder.addHeader("User-Agent", String.valueOf(getUserAgent()));

        // 添加HTTP HEADER参数
        Map<String, String> headers = target.getProperties();
        // Properties also hold configuration such as the rpc.* keys read in invoke. Those names
        // fail the filter below and are not sent. Entries with an empty name or value are skipped.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();

            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                continue;
            }

            // HTTP HEADER参数列表
            if (STANDARD_HTTP_HEADERS.contains(name) || name.startsWith("X-") || name.startsWith("x-")) {
                // addHeader appends rather than replaces, so a "User-Agent" or "Accept-Language"
                // property is sent in addition to the default value added above.
                requestBuilder.addHeader(name, value);
            }
        }

        // 添加Cookie HTTP HEADER参数
        StringBuilder cookieBuilder = new StringBuilder();
        Map<String, Object> cookies = target.getCookieParameters();
        // Each name and value is URL-encoded and pairs are joined with "; ". For example, {a=1,
        // b="x y"} gives "a=1; b=x+y". The separator is added only while more entries remain, so
        // there is never a trailing one. Order follows the map's iteration order.
        for (Iterator<Map.Entry<String, Object>> itr = cookies.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry<String, Object> entry = itr.next();
            try {
                cookieBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                cookieBuilder.append("=");
                cookieBuilder.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // ignore
            }

            if (itr.hasNext()) {
                cookieBuilder.append("; ");
            }
        }
        // Without cookie parameters no Cookie header is added here.
        if (cookieBuilder.length() > 0) {
            requestBuilder.addHeader("Cookie", cookieBuilder.toString());
        }

        // HTTP协议请求方法
        final HttpMethod httpMethod = getHttpMethod(target);
        // A body is built only if the HTTP method permits one and at least one argument remains
        // besides the callback. An async call whose only argument is the callback falls to the
        // else branch. A null content type means the body is sent without a Content-Type.
        final MediaType contentType;

        // 添加请求体参数
        if (httpMethod.permitsRequestBody() && args.length > (isAsynchronous ? 1 : 0)) {
            // 序列化器和媒体类型
            Serializer serializer;
            // A @Serialization class that is a TypedSerializer is built with the Map<String,
            // Object> type. The unannotated arguments are also passed if it has a (Type, Object[])
            // constructor. If it lacks both constructors, NoSuchMethodException fails the call.
            // Its MIME type becomes the content type.
            if (method.isAnnotationPresent(Serialization.class)) {
                Class<? extends Serializer> clazz =
                        method.getAnnotation(Serialization.class).value();
                if (TypedSerializer.class.isAssignableFrom(clazz)) {
                    Type type = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    try {
                        serializer = clazz.getConstructor(Type.class, Object[].class)
                                .newInstance(type, target.getUnannotatedArguments());
                    } catch (NoSuchMethodException e) {
                        sLogger.debug("Constructor <init>(java.lang.reflect.Type, java.lang.Object[]) of "
                                + clazz + " not found", e);

                        try {
                            serializer = clazz.getConstructor(Type.class).newInstance(type);
                        } catch (NoSuchMethodException e1) {
                            sLogger.debug("Constructor <init>(java.lang.reflect.Type) of " + clazz + " not found",
                                    e1);
                            throw e1;
                        }
                    }
                    contentType = MediaType.parse(((TypedSerializer) serializer).getMimeType());
                } else {
                    // A plain Serializer is built through its no-argument constructor and yields a
                    // body without a content type.
                    serializer = clazz.newInstance();
                    contentType = null;
                }
            } else {
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                // Without @Serialization the body parameters are form-encoded by FormSerializer,
                // whose MIME type sets the content type.
                serializer = new FormSerializer(type);
                contentType = MediaType.parse(((TypedSerializer) serializer).getMimeType());
            }

            Map<String, Object> parameters = target.getBodyParameters();

            // 请求体
            InputStream inputStream = serializer.serialize(parameters);
            try {
                // The whole serialized stream is read into memory here, so the content length is
                // known before sending.
                final Buffer buffer = new Buffer().readFrom(inputStream);
                RequestBody rb = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return contentType;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // Writing a clone leaves the buffer intact, so the body can be written
                        // again if OkHttp resends the request.
                        sink.write(buffer.clone(), buffer.size());
                    }

                    @Override
                    public long contentLength() {
                        return buffer.size();
                    }
                };

                requestBuilder.method(httpMethod.name(), rb);
            } finally {
                try {
                    // The serializer's stream is closed once copied, even if copying fails.
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        } else {
            // POST, PUT and PATCH must carry a body, so they get an empty one.
            requestBuilder.method(httpMethod.name(), HttpMethod.POST == httpMethod || HttpMethod.PUT == httpMethod
                    || HttpMethod.PATCH == httpMethod ? RequestBody.create(null, new byte[0]) : null);
        }

        // The target id becomes the tag used by cancel. It is also returned to async callers and
        // passed to the callbacks.
        return requestBuilder.url(urlBuilder.build()).tag(target.getId()).build();
    }

    /**
     * 获取RPC服务方法的HTTP协议调用方法
     *
     * @param target RPC服务调用目标对象
     * @return HTTP协议调用方法
     */
    private HttpMethod getHttpMethod(RpcServiceInvocationTarget target) {
        // Annotations are checked in a fixed order (POST, PUT, DELETE, HEAD, PATCH), so a method
        // that carries several of them uses the first one found. With none of them the request is
        // a GET.
        Method method = target.getMethod();

        if (method.isAnnotationPresent(HttpPost.class) || method.isAnnotationPresent(Post.class)) {
            return HttpMethod.POST;
        } else if (method.isAnnotationPresent(HttpPut.class) || method.isAnnotationPresent(Put.class)) {
            return HttpMethod.PUT;
        } else if (method.isAnnotationPresent(HttpDelete.class)
                || method.isAnnotationPresent(Delete.class)) {
            return HttpMethod.DELETE;
        } else if (method.isAnnotationPresent(Head.class)) {
            return HttpMethod.HEAD;
        } else if (method.isAnnotationPresent(Patch.class)) {
            return HttpMethod.PATCH;
        } else {
            return HttpMethod.GET;
        }
    }

    public Object deserializeResponse(RpcServiceInvocationTarget target, Response response, Type type)
            throws Exception {
        // Void types return null without reading the body; the callers still close it.
        if (Void.TYPE.equals(type) || Void.class.equals(type)) {
            return null;
        }

        // 反序列化
        Class<? extends Deserializer> clazz =
                target.getMethod().getAnnotation(Deserialization.class).value();
        // The deserializer class comes from the method's @Deserialization, which is read without a
        // null check, so the annotation must be present.
        InputStream inputStream = response.body().byteStream();
        try {
            if (TypedDeserializer.class.isAssignableFrom(clazz)) {
                Deserializer deserializer;
                try {
                    // Constructors are tried as for serializers: (Type, Object[]) with the
                    // unannotated arguments first, then (Type). A plain Deserializer is built with
                    // its no-argument constructor.
                    deserializer = clazz.getConstructor(Type.class, Object[].class)
                            .newInstance(type, target.getUnannotatedArguments());
                } catch (NoSuchMethodException e) {
                    deserializer = clazz.getConstructor(Type.class).newInstance(type);
                }
                return deserializer.deserialize(inputStream);
            } else {
                return clazz.newInstance().deserialize(inputStream);
            }
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * 执行成功的回调函数
     *
     * @param cb         RPC方法执行成功的回调函数
     * @param request    HTTP请求对象
     * @param threadType 目标线程类型
     * @param result     执行成功后的结果
     */
    private void callbackOnSuccess(final RpcCallback<Object> cb, final Request request,
                                   ThreadType threadType, final Object result) {
        // MAIN posts to the main looper, so onSuccess runs after this method returns. Any other
        // thread type calls it directly on the current thread, which on the async path is the
        // OkHttp dispatcher thread.
        switch (threadType) {
            case MAIN:
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onSuccess(request.tag(), result);
                    }
                });
                break;

            default:
                cb.onSuccess(request.tag(), result);
                break;
        }
    }

    /**
     * 执行失败的回调函数
     *
     * @param cb         RPC方法执行失败的回调
     * @param request    HTTP请求对象
     * @param threadType 目标线程类型
     * @param t          失败时的异常
     */
    private void callbackOnFailure(final RpcCallback<Object> cb, final Request request,
                                   ThreadType threadType, final Exception t) {
        // Follows the same thread rule as callbackOnSuccess, applied to failures.
        switch (threadType) {
            case MAIN:
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onFailure(request.tag(), t);
                    }
                });
                break;

            default:
                cb.onFailure(request.tag(), t);
                break;
        }
    }

    /**
     * 获取RPC服务调用成功时的结果回调函数
     *
     * @param target RPC服务调用目标对象
     * @return RPC服务调用成功时的结果回调函数
     */
    static RpcCallback<Object> getRpcCallback(RpcServiceInvocationTarget target) {
        // With no arguments, or a last parameter not declared as RpcCallback, the call is
        // synchronous. Otherwise the last argument must be a non-null RpcCallback, else
        // IllegalArgumentException is thrown.
        Object[] args = target.getArguments();
        Class<?>[] types = target.getMethod().getParameterTypes();
        if (args.length <= 0 || !RpcCallback.class.isAssignableFrom(types[types.length - 1])) {
            return null;
        }

        // 执行结果回调函数为最后一个参数
        Object value = args[args.length - 1];
        if (null == value) {
            throw new IllegalArgumentException("Expected " + RpcCallback.class.getName() + ", but null found");
        } else if (!(value instanceof RpcCallback)) {
            throw new IllegalArgumentException("Expected " + RpcCallback.class.getName() + ", but "
                    + value.getClass() + " found");
        } else {
            return (RpcCallback) value;
        }
    }

    /**
     * 获取执行协议的目标线程类型，默认为MAIN
     *
     * @param target 执行协议的目标对象
     * @return 执行协议的线程类型
     */
    static ThreadType getTargetThreadType(RpcServiceInvocationTarget target) {
        // Returns MAIN unless the last argument is an RpcCallback and the last parameter carries
        // @TargetThread, whose value is then used. For example, a callback parameter marked with a
        // non-MAIN value gets its callbacks on the network thread.
        Object[] args = target.getArguments();
        if (null == args || args.length <= 0) {
            return ThreadType.MAIN;
        }

        // 执行结果回调函数为最后一个参数
        Object value = args[args.length - 1];
        if (!(value instanceof RpcCallback)) {
            return ThreadType.MAIN;
        }

        Annotation[][] annotations = target.getMethod().getParameterAnnotations();
        if (null == annotations || annotations.length <= 0) {
            return ThreadType.MAIN;
        }

        // Only the last parameter's annotations are checked, which matches the callback position
        // that getRpcCallback uses.
        Annotation[] annos = annotations[annotations.length - 1];
        if (null == annos || annos.length <= 0) {
            return ThreadType.MAIN;
        }

        for (Annotation anno : annos) {
            if (TargetThread.class.equals(anno.annotationType())) {
                return ((TargetThread) anno).value();
            }
        }

        return ThreadType.MAIN;
    }

    /**
     * Returns the free bytes on the filesystem that holds the directory. Below API 18 it
     * multiplies available blocks by block size, so 1,000 blocks of 4,096 bytes give 4,096,000.
     * From API 18 it calls getAvailableBytes by reflection. Any failure, such as a missing
     * directory, returns the 32 MiB default.
     */
    static long calculateAvailableCacheSize(File cacheDirectory) {
        try {
            StatFs statFs = new StatFs(cacheDirectory.getAbsolutePath());
            if (Build.VERSION.SDK_INT < 18) {
                return ((long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize());
            } else {
                return (Long) statFs.getClass().getMethod("getAvailableBytes").invoke(statFs);
            }
        } catch (Exception e) {
            return DEFAULT_CACHE_SIZE;
        }
    }
}
