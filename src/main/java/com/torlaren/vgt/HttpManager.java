/*
 * Lazily created singleton that owns two Volley queues, one chosen per request by its config's
 * isHttps flag. init must run before any request is performed, because both queues are created
 * there. performRequest tags each request with its IReq, so cancel(req) can remove it from both
 * queues by tag, while cancelAll removes every BaseJsonRequest.
 */
package com.torlaren.vgt;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.didichuxing.supervise.main.SuperviseApp;

public class HttpManager {

    public static HttpManager instance;
    private RequestQueue mHttpQueue;
    private RequestQueue mHttpsQueue;
    private Context context;
    /**
     * Matches only BaseJsonRequest instances, so cancelAll leaves other request types queued.
     */
    private static final RequestQueue.RequestFilter filter = new RequestQueue.RequestFilter() {
        @Override
        public boolean apply(Request<?> request) {
            if (request instanceof BaseJsonRequest) {
                return true;
            }
            return false;
        }
    };

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        mHttpQueue = Volley.newRequestQueue(context);
        mHttpsQueue = Volley.newRequestQueue(context, new HurlStack());
    }

    public void setLogEnabled(boolean enabled) {
        SuperviseApp.enableLog = enabled;
    }

    public <T> void performRequest(BaseJsonRequest<T> request) {
        // Volley's cancelAll(tag) compares tags by identity, so cancel(IReq) matches exactly the
        // requests sent by that wrapper.
        request.setTag(request.getReq());
        if (request.getConfig().isHttps()) {
            mHttpsQueue.add(request);
        } else {
            mHttpQueue.add(request);
        }
    }

    public void cancel(IReq req) {
        mHttpQueue.cancelAll(req);
        mHttpsQueue.cancelAll(req);
    }

    public void cancelAll() {
        mHttpQueue.cancelAll(filter);
        mHttpsQueue.cancelAll(filter);
    }
}
