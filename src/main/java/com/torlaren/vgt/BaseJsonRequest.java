/*
 * Volley request that takes its URL, method, headers and retry policy from a BaseConfig. Its body
 * is the IReq object serialized to JSON and passed through the subclass's addRoot hook. Because
 * the superclass reads config.getUrl() in the constructor, the config's parameters must already be
 * written by then.
 */
package com.torlaren.vgt;

import android.text.TextUtils;

import com.torlaren.logging.FLog;
import com.torlaren.vgt.util.JsonUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.didichuxing.supervise.main.SuperviseApp;

import java.util.Map;

public abstract class BaseJsonRequest<T> extends Request<T> {

    private IReq req;
    private BaseConfig config;

    //create by config
    public BaseJsonRequest(BaseConfig config, IReq req) {
        super(config.getMethod(), config.getUrl(), null);
        this.config = config;
        this.req = req;
        // getRetryPolicy is also overridden to return the config's policy, which is created once,
        // so both give the same object.
        setRetryPolicy(config.getRetryPolicy());
    }

    public BaseConfig getConfig() {
        return config;
    }

    public IReq getReq() {
        return req;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return config.getHeaders();
    }


    @Override
    public RetryPolicy getRetryPolicy() {
        return config.getRetryPolicy();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            String request = JsonUtil.jsonFromObject(req);
            request = addRoot(request);
            if (SuperviseApp.enableLog)
                FLog.i("BaseHttpRequest", "http request(" + req.hashCode() + ") body: " + request);
            // An empty serialization sends no body.
            if (TextUtils.isEmpty(request)) return null;
            return request.getBytes("UTF-8");
        } catch (Exception e) {
            // Serialization and encoding failures surface as an unchecked exception rather than
            // AuthFailureError.
            throw new RuntimeException("BaseHttpRequest.getBody failed!", e);
        }
    }

    public abstract String addRoot(String request);

}
