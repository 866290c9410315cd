/*
 * Static helpers: one reads the app's display label from the package manager, and the others
 * resize a bitmap to fit or fill a target box and release the source bitmap on old platform
 * versions.
 */
package com.garmetro.onesharesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.widget.ImageView;

public class Utils {

    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) { 
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }


    /**
     * Uses one uniform factor chosen from the aspect ratios. Example, 400x200 into 100x100:
     * CENTER_CROP scales by 100/200 = 0.5 to 200x100, filling the box and overflowing its width;
     * any other scale type scales by 100/400 = 0.25 to 100x50, which fits inside. A null or
     * recycled input returns null.
     */
    public static Bitmap scale(Bitmap originalBitmap, float maxWidth, float maxHeight,
                               ImageView.ScaleType scaleType, boolean mustCloseOriginal) {
        if (originalBitmap == null || originalBitmap.isRecycled()) {
            return null;
        }
        float width = originalBitmap.getWidth();
        float height = originalBitmap.getHeight();
        float widthRatio = width / height;
        float reqWidthRatio = maxWidth / maxHeight;
        float scale;
        if (ImageView.ScaleType.CENTER_CROP.equals(scaleType)) {
            if (widthRatio > reqWidthRatio) {
                scale = maxHeight / height; 
            } else {
                scale = maxWidth / width;
            }
        } else {
            if (widthRatio < reqWidthRatio) {
                scale = maxHeight / height;
            } else {
                scale = maxWidth / width;
            }
        }
        // A factor of exactly 1 returns the input itself, so the original is kept even when
        // mustCloseOriginal is set.
        if (scale == 1.0f) {
            return originalBitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap result = null;
        // Invalid-argument and out-of-memory failures are swallowed and leave result null.
        try {
            result = Bitmap.createBitmap(originalBitmap, 0, 0,
                    originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
        } catch (IllegalArgumentException ignore) {
        } catch (OutOfMemoryError ignore) {
        }

        // The identity check stops the bitmap being returned from being released; a null result
        // still lets the original be cleared.
        if (mustCloseOriginal && originalBitmap != result) {
            clear(originalBitmap);
        }
        return result;
    }

    /**
     * Clear Bitmap
     * 
     * @param target Bitmap Object
     */
    public static void clear(Bitmap target) {
        // Recycles only below API 14; on newer versions this does nothing.
        if (target != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            target.recycle();
        }
    }
}
