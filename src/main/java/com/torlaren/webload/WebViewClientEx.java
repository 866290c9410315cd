/*
 * Forwards WebView page events to a WebViewCallBack and reruns the InjectManager injection on
 * resource loads, history updates, page start and page finish, so the bridge objects get defined
 * for each new page. Either collaborator may be null, and then its part is skipped.
 */
package com.torlaren.webload;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torlaren.webload.ext.JsBridge;

public class WebViewClientEx extends WebViewClient {

    private InjectManager mInjectManager;
    private WebViewCallBack mWebViewCallBack;

    public WebViewClientEx(InjectManager injectManager, WebViewCallBack callback) {
        mInjectManager = injectManager;
        mWebViewCallBack = callback;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        handleInject();
        super.onLoadResource(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        handleInject();
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        handleInject();
        super.onPageStarted(view, url, favicon);
        if (mWebViewCallBack != null) {
            mWebViewCallBack.onPageStarted(view, url, favicon);
        }

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        handleInject();
        super.onPageFinished(view, url);
        // After the injection, every finished page also loads JsBridge's preload script.
        view.loadUrl(JsBridge.getPreloadJs());
        if (mWebViewCallBack != null) {
            mWebViewCallBack.onPageFinished(view,url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The callback's true wins; otherwise WebViewClient's default decides.
        return (mWebViewCallBack != null && mWebViewCallBack.shouldOverrideUrlLoading(view, url)) || super.shouldOverrideUrlLoading(view, url);
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // super is not called, so all handling of load errors is left to the callback.
        if (mWebViewCallBack != null) {
            mWebViewCallBack.onReceiveError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // Every SSL error is refused, so pages with certificate problems do not load.
        handler.cancel();
    }

    private void handleInject() {
        if (mInjectManager != null) {
            mInjectManager.injectJsInterfaces();
        }
    }

}
