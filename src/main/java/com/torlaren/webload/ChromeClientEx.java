/*
 * Routes a page's prompt() calls first to JsBridge, then to the InjectManager, and falls back to
 * the default handling only when neither claims the message. Progress and title changes are
 * forwarded to a WebViewCallBack that may be null.
 */
package com.torlaren.webload;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torlaren.webload.ext.JsBridge;

/**
 * Hands prompt() calls to the JS bridge, else to the injected interfaces, and reports progress
 * and titles.
 */
public class ChromeClientEx extends WebChromeClient {

    private final InjectManager mInjectManager;
    private final WebViewCallBack mWebViewCallBack;

    public ChromeClientEx(InjectManager injectManager, WebViewCallBack callBack) {
        mInjectManager = injectManager;
        mWebViewCallBack = callBack;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The short-circuit sets the order: a message JsBridge handles never reaches the injected
        // interfaces, and returning true tells the WebView that the app answers the prompt result
        // itself.
        if (JsBridge.callFunction(view, message, result)
                || mInjectManager.handleJsInterfaceCall(message, result)) {
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The callback may be null, so each forward is guarded.
        if (mWebViewCallBack != null) {
            mWebViewCallBack.onProgressChanged(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mWebViewCallBack != null) {
            mWebViewCallBack.onReceivedTitle(view, title);
        }
    }
}
