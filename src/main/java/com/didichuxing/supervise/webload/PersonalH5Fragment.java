package com.didichuxing.supervise.webload;

import com.torlaren.webload.CommonWebViewEx;
import com.torlaren.webload.H5Fragment;
import com.didichuxing.supervise.webload.function.ShowToastFunction;

/**
 * A group or mentor page of the personal centre.
 */
public class PersonalH5Fragment extends H5Fragment {

    @Override
    public void addJsBridge(CommonWebViewEx webView) {
        webView.addFunction(ShowToastFunction.TAG, new ShowToastFunction(getContext()));
    }
}
