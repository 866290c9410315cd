package com.didi.one.login.webview;

import android.app.Activity;

/**
 * The page a login screen asks the host to open, and the activity it asks from.
 */
public class WebViewModelProxy {

    private Activity activity;
    private String url;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
