package com.torlaren.webload;

import android.view.View;

/**
 * The view shown in place of a page that failed to load; a tap on it loads the page again.
 */
public class ErrorPage {

    private final View mErrorView;
    private final CommonWebViewEx mWebView;

    public ErrorPage(View errorView, CommonWebViewEx webView) {
        mErrorView = errorView;
        mWebView = webView;
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.reload();
            }
        });
    }

    public void show() {
        mErrorView.setVisibility(View.VISIBLE);
    }
}
