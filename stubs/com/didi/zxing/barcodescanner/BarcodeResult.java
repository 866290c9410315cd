/*
 * Stand-in for the scanner widget library com.didi.zxing.barcodescanner (a fork of a zxing camera
 * widget that can't be had): one code decoded from a preview frame by zxing core.
 */
package com.didi.zxing.barcodescanner;

import com.google.zxing.Result;

public class BarcodeResult {

    private final Result result;

    BarcodeResult(Result result) {
        this.result = result;
    }

    public String getText() {
        return result.getText();
    }
}
