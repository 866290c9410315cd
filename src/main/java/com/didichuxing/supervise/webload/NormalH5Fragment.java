package com.didichuxing.supervise.webload;

import com.didichuxing.supervise.webload.function.ScanQrCodeFunction;
import com.torlaren.webload.CommonWebViewEx;
import com.torlaren.webload.H5Fragment;

/**
 * A tab or home page (task, instrument, statistics).
 */
public class NormalH5Fragment extends H5Fragment {

    @Override
    public void addJsBridge(CommonWebViewEx webView) {
        webView.addFunction(ScanQrCodeFunction.TAG, new ScanQrCodeFunction(getMasterActivity()));
    }
}
