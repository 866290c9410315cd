package com.garmetro.onesharesdk.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WeChatUtil {

    /**
     * The bitmap as PNG bytes; with recycle set, the bitmap is released afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (recycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
