/*
 * Stand-in for the scanner widget library com.didi.zxing.barcodescanner (a fork of a zxing camera
 * widget that can't be had): the surface that shows the camera preview run by CaptureManager.
 */
package com.didi.zxing.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class DecoratedBarcodeView extends SurfaceView {

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
