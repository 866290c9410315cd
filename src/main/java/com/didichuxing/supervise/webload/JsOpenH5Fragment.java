package com.didichuxing.supervise.webload;

import com.didichuxing.supervise.webload.function.ShareFunction;
import com.torlaren.webload.CommonWebViewEx;
import com.torlaren.webload.H5Fragment;
import com.didichuxing.supervise.fragment.IActivity;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.didichuxing.supervise.webload.function.ShowToastFunction;

/**
 * A secondary page opened by a page, a notification or the personal centre. It takes the whole
 * screen below the title bar: the navigation bar is hidden while it shows (the personal centre
 * shows it again on return).
 */
public class JsOpenH5Fragment extends H5Fragment {

    @Override
    public void addJsBridge(CommonWebViewEx webView) {
        webView.addFunction(ShareFunction.TAG, new ShareFunction(getMasterActivity()));
        webView.addFunction(ShowToastFunction.TAG, new ShowToastFunction(getContext()));
    }

    @Override
    protected void onShown() {
        super.onShown();
        IActivity activity = (IActivity) getMasterActivity().getExtensionManager()
                .getObject(SuperviseActivity.EXTENSION_KEY_BIZ);
        activity.hideNavigationBar();
    }
}
