/*
 * Sends one result back to the page. It builds a javascript: URL that calls JsBridge.onCallback
 * with the call's numeric id and the result's JSON text, then loads it on the main thread. The
 * WebView is held weakly, so a pending callback does not keep a closed page alive.
 */
package com.torlaren.webload.ext;

import android.webkit.WebView;

import com.torlaren.utils.UiThreadHandler;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Answers one call of the page: runs the page's callback with the given id and result (see the
 * asset WebViewJsBridge.js).
 */
public class JsCallback {

    private static final String CALLBACK_JS_FORMAT = "javascript:JsBridge.onCallback(%d, %s);";

    private final WeakReference<WebView> mWebViewRef;
    private final int mCallbackId;

    public JsCallback(WebView webView, int callbackId) {
        mWebViewRef = new WeakReference<>(webView);
        mCallbackId = callbackId;
    }

    public void apply(JSONObject result) throws JsCallbackException {
        final WebView webView = mWebViewRef.get();
        // Once the view has been garbage-collected, this throws JsCallbackException so the caller
        // learns the answer went nowhere.
        if (webView == null) {
            throw new JsCallbackException("the page is gone");
        }
        final String js = String.format(Locale.ENGLISH, CALLBACK_JS_FORMAT, mCallbackId, String.valueOf(result));
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String message) {
            super(message);
        }
    }
}
