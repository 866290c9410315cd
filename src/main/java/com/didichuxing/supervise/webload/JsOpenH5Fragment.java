package com.didichuxing.supervise.webload;

import com.didichuxing.supervise.webload.function.ShareFunction;
import com.torlaren.webload.CommonWebViewEx;
import com.torlaren.webload.H5Fragment;

/**
 * A secondary page opened by a page, a notification or the personal centre.
 */
public class JsOpenH5Fragment extends H5Fragment {

    @Override
    public void addJsBridge(CommonWebViewEx webView) {
        webView.addFunction(ShareFunction.TAG, new ShareFunction(getMasterActivity()));
    }
}
