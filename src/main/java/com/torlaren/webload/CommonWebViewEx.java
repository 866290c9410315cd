/*
 * A WebView whose setup happens in initClients, not in the constructor. That call enables
 * JavaScript, initialises JsBridge, and installs a WebViewClientEx and a ChromeClientEx that share
 * one InjectManager. A tag-to-Function map holds handlers looked up by tag, and goBack also
 * notifies the callback.
 */
package com.torlaren.webload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.torlaren.webload.ext.Function;
import com.torlaren.webload.ext.JsBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's WebView: its clients, JavaScript, and the functions a page may call through the
 * JS bridge.
 */
public class CommonWebViewEx extends WebView {

    private final Map<String, Function> mFunctions = new HashMap<>();
    private WebViewCallBack mCallBack;

    public CommonWebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initClients(WebViewCallBack callBack) {
        mCallBack = callBack;
        JsBridge.init(getContext());
        getSettings().setJavaScriptEnabled(true);
        InjectManager injectManager = new InjectManager(this);
        setWebViewClient(new WebViewClientEx(injectManager, callBack));
        setWebChromeClient(new ChromeClientEx(injectManager, callBack));
    }

    public void addFunction(String tag, Function function) {
        // A repeated tag replaces the earlier function; getFunction returns null for an unknown
        // tag.
        mFunctions.put(tag, function);
    }

    public Function getFunction(String tag) {
        return mFunctions.get(tag);
    }

    @Override
    public void goBack() {
        super.goBack();
        // The callback is told even when there was no history and super.goBack did nothing.
        if (mCallBack != null) {
            mCallBack.onPageGoBack();
        }
    }
}
