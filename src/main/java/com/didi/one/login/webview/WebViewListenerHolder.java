package com.didi.one.login.webview;

/**
 * Process-wide slot for the host's WebViewListener; null until LoginFacade.init sets one.
 */
public class WebViewListenerHolder {

    private static WebViewListener sListener;

    public static void setListener(WebViewListener listener) {
        sListener = listener;
    }

    public static WebViewListener getListener() {
        return sListener;
    }
}
