/*
 * Base class for concrete requests. The subclass instance itself is serialized as the JSON body,
 * and its type argument V names the response type. send writes URL parameters, lets the subclass
 * adjust its config, builds a throwaway RequestImpl only to get the body for signing, writes
 * headers including the signature, and then queues a second RequestImpl through HttpManager.
 * RequestImpl parses the response into V, unwrapping the data field for KopBaseConfig, and posts
 * results and errors to the main thread through a shared Handler.
 */
package com.torlaren.vgt;

import android.os.Handler;
import android.os.Looper;

import com.torlaren.logging.FLog;
import com.torlaren.vgt.util.JsonUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.didichuxing.supervise.main.SuperviseApp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public abstract class ReqWrapper<V> implements IReq {

    @JsonIgnore private final Response.Listener<V> listener;

    @JsonIgnore private final Response.ErrorListener errorListener;

    @JsonIgnore private BaseJsonRequest realRequest;

    @JsonIgnore
    private BaseConfig config;

    /**
     * Shared by all instances and created on first construction; it is bound to the main looper
     * whichever thread constructs it.
     */
    private static Handler mainThread;

    public ReqWrapper(Response.Listener<V> listener, Response.ErrorListener errorListener, BaseConfig config) {
        if (mainThread == null) {
            mainThread = new Handler(Looper.getMainLooper());
        }
        this.listener = listener;
        this.errorListener = errorListener;
        if (config == null) {
            // A plain BaseConfig is used when none is given, so responses are parsed from the
            // whole body rather than a data field.
            this.config = new BaseConfig();
        } else {
            this.config = config;
        }
        // Back-link that writeUrlParameters and writeHeaders use to call this request's rewrite
        // hooks.
        this.config.setReq(this);
    }

    @JsonIgnore
    public BaseConfig getConfig() {
        return config;
    }

    @Override
    public void send() {
        // Parameters must be in paramMap before the first getUrl, which builds and caches the URL.
        config.writeUrlParameters();
        // The subclass hook runs after parameter writing and before the URL is first read.
        config(config);

        // write body to header
        ReqToSign req = new ReqToSign();
        // This first getUrl call builds the URL, so the signed URL is exactly the one sent.
        req.url = config.getUrl();
        // Built only to serialize the body for signing; it is never queued.
        BaseJsonRequest request  = new RequestImpl(config);
        try {
            req.body = request.getBody();
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }
        config.writeHeaders(req);

        if (SuperviseApp.enableLog)
            FLog.i(this.getClass().getSimpleName(), "http request(" + this.hashCode() + ") url:" + config.getUrl());
        // A second instance is queued; it reads the same cached URL and the headers just written.
        realRequest = new RequestImpl(config);
        HttpManager.getInstance().performRequest(realRequest);
    }

    @Override
    public void cancel() {
        // Cancels by tag; performRequest tagged the queued request with this wrapper.
        HttpManager.getInstance().cancel(this);
    }

    private class RequestImpl extends BaseJsonRequest<V> {
        public RequestImpl(BaseConfig config) {
            super(config, ReqWrapper.this);
        }

        @Override
        public String addRoot(String request) {
            return request;
        }

        @Override
        protected Response<V> parseNetworkResponse(NetworkResponse response) {
            V responseObj = null;
            try {
                String ret = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                if (SuperviseApp.enableLog)
                    FLog.i(this.getClass().getSimpleName(), "http request(" + this.getReq().hashCode() + ") return: " + ret);
                // V is read from the concrete subclass's generic superclass, so a subclass that
                // does not fix V there yields Object.class.
                Class type = getGenericType(ReqWrapper.this.getClass(), 0);
                if (ReqWrapper.this.config instanceof KopBaseConfig) {
                    JSONObject jsonObject = new JSONObject(ret);
                    // Code 200 with data parses only data into V. Code 999601 posts msg to
                    // EventBus. Any other case still succeeds with a null result. A missing code
                    // throws and becomes a ParseError.
                    if (jsonObject.getInt("code") == 200 && jsonObject.has("data")) {
                        responseObj = (V) JsonUtil.objectFromJson(jsonObject.getString("data"), type);
                    }else if (jsonObject.getInt("code") == 999601) {
                        EventBus.getDefault().post(2, jsonObject.getString("msg"));
                    }
                } else {
                    responseObj = (V) JsonUtil.objectFromJson(ret, type);
                }
            } catch (Exception e) {
                if (SuperviseApp.enableLog)
                    e.printStackTrace();
                // Charset, JSON and mapping failures all end here and reach deliverError as a
                // ParseError.
                return Response.error(new ParseError(e));
            }
            return Response.success(responseObj, HttpHeaderParser.parseCacheHeaders(response));
        }

        public Class getGenericType(Class clazz, int index) {
            Type genType = clazz.getGenericSuperclass();
            // 父类不是参数化类型时返回Object.class
            if (!(genType instanceof ParameterizedType)) {
                return Object.class;
            }
            Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
            if (index >= params.length || index < 0)
                throw new RuntimeException("Index outof bounds");
            // A type argument that is not a plain class, such as List<X>, also falls back to
            // Object.class.
            if (!(params[index] instanceof Class)) {
                return Object.class;
            }
            return (Class) params[index];
        }


        @Override
        protected void deliverResponse(final V response) {
            if (listener != null) {
                // Posting through the shared Handler runs the listener on the main looper.
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(response);
                    }
                });
            }

        }

        @Override
        public void deliverError(final VolleyError error) {
            if (errorListener != null) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        errorListener.onErrorResponse(error);
                    }
                });
            }
            // The stack trace is printed even when there is no error listener and regardless of
            // enableLog.
            error.printStackTrace();
        }

    }
}
