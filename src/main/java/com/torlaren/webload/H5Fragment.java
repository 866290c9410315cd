/*
 * Shows a web page inside a fragment and turns the WebView's events into screen state.
 * onViewCreated sets up the WebView, registers this fragment as its WebViewCallBack, lets
 * subclasses add bridges through addJsBridge, and then loads the URL from the arguments. The
 * callbacks keep a stack of (url, title) pairs that drives the activity's title, show a progress
 * bar, and replace the WebView with an ErrorPage when loading fails. The Back key walks the web
 * history before it falls back to MasterFragment.
 */
package com.torlaren.webload;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlaren.fragment.MasterActivity;
import com.torlaren.fragment.MasterFragment;
import com.torlaren.logging.FLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用说明：
 * 需要特殊处理的，可以重写handleBackAction()、addJsBridge()等等方法，实现自己业务所需的功能
 */

public class H5Fragment extends MasterFragment implements WebViewCallBack {
    private static final String TAG = "H5Fragment";

    /**
     * These are argument keys. KEY_URL names the page that onViewCreated loads, and a FROM value
     * equal to FROM_LOGIN (1) shows the title bar.
     */
    public static final String KEY_URL = "url";
    public static final String FROM = "from";
    public static final int FROM_LOGIN = 1;

    protected CommonWebViewEx webView;
    protected ErrorPage errorPage;
    private ProgressBar progressBar;
    private View mTitleBar;
    /**
     * Stack of (url, title) pairs with the newest last. onReceivedTitle and onPageFinished push a
     * pair when the URL differs from the top entry, onPageGoBack pops one, and getTitleText reads
     * the top.
     */
    private List<Pair<String, String>> mUrlTitle = new ArrayList<>();


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_h5, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        mTitleBar = view.findViewById(R.id.title_bar_web);
        webView = (CommonWebViewEx) view.findViewById(R.id.web_view);
        // The clients and bridges must be attached before loadUrl below, so that the first page
        // already reports events and sees the bridges.
        initWebView(webView);
        Bundle bundle = getArguments();

        String url = bundle != null ? bundle.getString(KEY_URL) : null;
        // When there are no arguments, from is 0, which is not FROM_LOGIN, so the title bar is
        // hidden.
        int from = bundle != null ? bundle.getInt(FROM) : 0;
        if (from == FROM_LOGIN) {
            initTitleBar();
        } else {
            mTitleBar.setVisibility(View.GONE);
        }
        // An empty or absent URL loads nothing and leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        errorPage = new ErrorPage(view.findViewById(R.id.error_page), webView);
    }

    private void initTitleBar() {
        mTitleBar.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) mTitleBar.findViewById(R.id.title);
        tv_title.setText(getString(R.string.leader_protocal));
    }

    @Override
    public boolean handleBackAction() {
        // Back is consumed while the WebView has history; otherwise MasterFragment decides.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.handleBackAction();
        }
    }

    private void initWebView(CommonWebViewEx webView) {
        // Passing this fragment as the WebViewCallBack routes the client events to the callback
        // methods below.
        webView.initClients(this);
        addJsBridge(webView);
    }

    /**
     * 添加js框架，供子类继承使用自己需要的js桥接类
     */
    public void addJsBridge(CommonWebViewEx webView) {

    }

    /**
     * 启用debug模式，Android4.4 也可以使用Chrome进行浏览器调试
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void enableDebugging(boolean enable) {
        // setWebContentsDebuggingEnabled exists only from API 19, so older releases skip the call;
        // any exception is printed, not thrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                WebView.setWebContentsDebuggingEnabled(enable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onReceiveError(WebView view, int errorCode, String description, String failingUrl) {
        // The WebView is stopped, blanked and hidden so that the error page stands in its place.
        view.stopLoading();
        view.clearView();
        view.setVisibility(View.GONE);
        errorPage.show();
        FLog.d(TAG, "load failed:" + failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        FLog.d(url);
        // A tel: link opens the dialer with the number filled in, and returning true keeps the
        // WebView from loading it. Any other URL returns false and loads normally.
        if (url.startsWith("tel:")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onPageGoBack() {
        // Drops the entry for the page being left and shows the title of the entry now on top.
        mUrlTitle.remove(mUrlTitle.size() - 1);
        setTitleText(mUrlTitle.get(mUrlTitle.size() - 1).second);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        setTitleText(title);
        // lastEntry is null on an empty stack, so the first title received is always pushed.
        Pair<String, String> lastEntry = mUrlTitle.size() == 0 ? null : mUrlTitle.get(mUrlTitle.size() - 1);
        // A pair is pushed only if the WebView's current URL differs from the top entry. For
        // example, two titles reported for page A leave a single entry whose title is the first
        // one.
        if (lastEntry == null || !TextUtils.equals(webView.getUrl(), lastEntry.first)) {
            mUrlTitle.add(new Pair<String, String>(webView.getUrl(), title));
        }
    }

    @Override
    public String getTitleText() {
        if (mUrlTitle.size() > 0) {
            return mUrlTitle.get(mUrlTitle.size() - 1).second;
        } else {
            return null;
        }
    }

    @Override
    public void setTitleText(String title) {
        MasterActivity activity = getMasterActivity();
        if (activity != null && activity instanceof MasterActivity) {
            activity.setTitleText(title);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Unlike onReceivedTitle, this adds nothing to an empty stack, so the first entry always
        // comes from a received title.
        if (mUrlTitle.size() > 0 && !TextUtils.equals(mUrlTitle.get(mUrlTitle.size() - 1).first, url)) {
            mUrlTitle.add(new Pair<String, String>(url, webView.getTitle()));
        }
    }

    @Override
    public void onProgressChanged(int newProgress) {
        // Values below 100 show and update the bar, and 100 hides it.
        if (newProgress < 100) {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            FLog.d(TAG, "progress:" + newProgress);
        } else {
            //隐藏进度条
            progressBar.setVisibility(View.GONE);
            FLog.d(TAG, "progress load complete");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views are removed before destroy. Setting the field to null makes later refresh calls do
        // nothing and sends handleBackAction straight to MasterFragment.
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }
}
