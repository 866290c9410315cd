package com.didichuxing.supervise.webload;

import com.didichuxing.supervise.webload.function.ScanQrCodeFunction;
import com.torlaren.webload.CommonWebViewEx;
import com.torlaren.webload.H5Fragment;
import com.didichuxing.supervise.fragment.IActivity;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.didichuxing.supervise.webload.function.ShowToastFunction;
import com.didichuxing.supervise.webload.function.TaskFinishedFunction;

/**
 * A tab or home page (task, instrument, statistics): its pages may show a toast and report a
 * finished task, which updates the task badge.
 */
public class NormalH5Fragment extends H5Fragment {

    @Override
    public void addJsBridge(CommonWebViewEx webView) {
        webView.addFunction(ScanQrCodeFunction.TAG, new ScanQrCodeFunction(getMasterActivity()));
        webView.addFunction(ShowToastFunction.TAG, new ShowToastFunction(getContext()));
        webView.addFunction(TaskFinishedFunction.TAG, new TaskFinishedFunction((IActivity) getMasterActivity()
                .getExtensionManager().getObject(SuperviseActivity.EXTENSION_KEY_BIZ)));
    }
}
