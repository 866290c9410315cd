/*
 * Process-wide lazily created singleton that passes a ScanQrCodeFunction to ScanActivity. scan
 * stores the function and then launches the activity, which reads it back through
 * getInstance().getFunction() when a result or a manual-entry click arrives. Only the latest
 * function is kept, so a second scan replaces the earlier callback.
 */
package com.didichuxing.supervise.sdk.scan;

import com.torlaren.fragment.MasterActivity;
import com.didichuxing.supervise.webload.function.ScanQrCodeFunction;

/**
 * ScanHelper for scanQRCode usage
 */
public class ScanHelper {

    private static ScanHelper instance;
    private ScanQrCodeFunction mFunction;

    public static ScanHelper getInstance() {
        if (instance == null) {
            synchronized (ScanHelper.class) {
                if (instance == null) {
                    instance = new ScanHelper();
                }
            }
        }

        return instance;
    }

    private ScanHelper() {

    }

    public void scan(MasterActivity activity, ScanModel scanModel, ScanQrCodeFunction function) {
        mFunction = function;
        // A null scanModel gives a null description, so the scan screen attaches no manual-entry
        // click listener.
        ScanActivity.launch(activity, scanModel != null ? scanModel.urlDesc : null);
    }

    public ScanQrCodeFunction getFunction() {
        return mFunction;
    }
}
