package com.didichuxing.supervise.sdk.scan;

/**
 * ScanListener for scanQRCode result
 */
public interface ScanListener {
    /**
     * Called with the text of a successful scan.
     */
    void onSuccess(String scanData);

    void onFail();
}
