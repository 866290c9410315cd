/*
 * Holds the per-request HTTP settings that ReqWrapper and BaseJsonRequest read: method, headers,
 * query parameters, timeout, retry count and target URL. The inner UrlBuilder builds the URL
 * lazily, appending the sorted parameter map to the base URL once and caching the result, so
 * parameters must be written before the first getUrl call. writeHeaders fills the global headers
 * plus a signature over the final URL and body, then lets the owning request adjust them. The
 * retry policy is likewise created once, from timeout and retryTimes, on first access.
 */
package com.torlaren.vgt;

import com.torlaren.logging.FLog;
import com.torlaren.vgt.header.GlobalHeaderImpl;
import com.torlaren.vgt.header.IGlobalHeader;
import com.torlaren.vgt.util.Configs;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.didichuxing.supervise.main.SuperviseApp;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class BaseConfig {

    //请求的方法，0=get 1=post
    private int method = Request.Method.POST;

    //请求失败的重试机制
    private RetryPolicy retryPolicy = null;

    //请求的http协议头
    private Map<String, String> headers = new TreeMap<String, String>();

    //请求的URL
    private UrlBuilder urlBuilder;

    //是否https请求，默认为http的请求
    private boolean isHttps;
    // 拼接到URL上的参数
    protected Map<String, String> paramMap = new TreeMap<String, String>();
    /**
     * Owning request; writeUrlParameters and writeHeaders call back into it, so it must be set
     * before either runs (ReqWrapper does so in its constructor).
     */
    protected IReq req;
    // 1=整体URLEncode 2=逐个value URLEncode
    private int encodeType = 2;
    //socket timeout in milliseconds
    private int timeout = 23000;

    /**
     * Passed to DefaultRetryPolicy as the retry count; 0 means a single attempt.
     */
    private int retryTimes = 0;

    // 全局请求头 , 包含全局参数
    private IGlobalHeader globalHeader= new GlobalHeaderImpl(this);

    public void setReq(IReq req) {
        this.req = req;
    }

    public IReq getReq() {
        return req;
    }

    public void writeUrlParameters() {
        req.rewriteUrlParameters(paramMap);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
    public void writeHeaders(ReqToSign reqToSign) {
        // Appending "" turns a null getter result into the string "null" rather than a null header
        // value.
        headers.put("Cache-Control", globalHeader.getCacheControl() + "");
        headers.put("Accept", globalHeader.getAccept() + "");
        headers.put("Content-Type", globalHeader.getContentType() + "");
        // Signature over the URL and body carried in reqToSign; since the URL is cached once
        // built, it matches what is actually sent.
        headers.put("wsgsig", ReqSignUtil.getSign(reqToSign));
        // The request's rewriteHeaders runs last, so it can override or remove any of the headers
        // above.
        req.rewriteHeaders(headers);
    }

    public boolean isHttps() {
        return isHttps;
    }

    public void setIsHttps(boolean isHttps) {
        this.isHttps = isHttps;
    }

    /**
     * The first call builds and caches the full URL; later changes to paramMap are not reflected.
     */
    public String getUrl() {
        if (urlBuilder == null) {
            urlBuilder = new UrlBuilder();
        }
        return urlBuilder.getUrl();
    }

    public void setUrl(String url) {
        if (urlBuilder == null) {
            urlBuilder = new UrlBuilder();
        }
        // After a build, isBuild stays true, so a URL set here is returned as given, with no
        // parameters appended.
        urlBuilder.url = url;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            // Built once, so setTimeout or setRetryTimes after the first call have no effect. With
            // backoff multiplier 1.0, Volley adds the current timeout to itself on each retry,
            // e.g. 23000 then 46000 ms.
            retryPolicy = new DefaultRetryPolicy(timeout, retryTimes, 1.0f);
        }
        return retryPolicy;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }


    /**
     * Joins the base URL with paramMap at most once; getUrl falls back to Configs.getUrl(isHttps)
     * when no URL was set.
     */
    private class UrlBuilder{
        public String url;
        public boolean isBuild;

        public UrlBuilder(){

        }

        public String build() {
            isBuild = true;
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            StringBuilder sb = new StringBuilder();
            try {
                // No '?' is inserted between the base URL and the parameters. Mode 1 encodes the
                // whole joined string, so '=' and '&' become %3D and %26. Mode 2 encodes each
                // value only, e.g. {a:"x y", b:"1"} gives "a=x+y&b=1". Any other mode leaves the
                // base URL unchanged.
                switch (encodeType) {
                    case 1:
                        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                            sb.append(entry.getKey());
                            sb.append("=");
                            sb.append(entry.getValue());
                            sb.append("&");
                        }
                        // Drops the trailing '&'; the guard leaves an empty map producing an empty
                        // string.
                        if(paramMap.size()>0){
                            sb.deleteCharAt(sb.length()-1);
                        }
                        String sbStr = URLEncoder.encode(sb.toString(), "UTF-8");
                        urlBuilder.append(sbStr);
                        break;
                    case 2:
                        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                            sb.append(entry.getKey());
                            sb.append("=");
                            String encodeValue = URLEncoder.encode(entry.getValue(), "UTF-8");
                            sb.append(encodeValue);
                            sb.append("&");
                        }
                        if(paramMap.size()>0){
                            sb.deleteCharAt(sb.length()-1);
                        }
                        urlBuilder.append(sb.toString());
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // On an encoding failure the base URL alone is returned, because the parameters
                // are appended only after the loop succeeds.
                if (SuperviseApp.enableLog)
                    FLog.e("BaseConfig", "BaseConfig.UrlBuilder.build failed!" + e.toString());
            }
            return urlBuilder.toString();
        }
        public String getUrl(){
            // Resolved from isHttps on the first call, so setIsHttps must come before it.
            if (url == null) {
                url = Configs.getUrl(isHttps);
            }
            if(!isBuild)
                url = build();
            return url;
        }
    }


}
