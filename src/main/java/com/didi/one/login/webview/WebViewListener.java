package com.didi.one.login.webview;

/**
 * Set by the host to open a web page (e.g. the agreement) for the login screens.
 */
public interface WebViewListener {
    void callWebView(WebViewModelProxy model);
}
