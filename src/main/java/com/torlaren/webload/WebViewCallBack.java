/*
 * Page-loading events a WebView client reports to its owner; WebViewClientEx forwards start,
 * finish, error and URL-override events, and H5Fragment implements all seven.
 */
package com.torlaren.webload;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewCallBack {
    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onReceiveError(WebView view, int errorCode, String description, String failingUrl);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onPageGoBack();

    void onReceivedTitle(WebView view, String title);

    void onPageFinished(WebView view, String url);

    void onProgressChanged(int newProgress);
}
