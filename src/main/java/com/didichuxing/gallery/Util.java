package com.didichuxing.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.torlaren.utils.permission.PermissionReqListener;
import com.torlaren.utils.permission.PermissionUtils;

import java.io.InputStream;

public class Util {

    /**
     * The image's size in outWidth and outHeight, which stay -1 when it cannot be read.
     */
    public static BitmapFactory.Options getImageSize(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            options.outWidth = -1;
            options.outHeight = -1;
        }
        return options;
    }

    /**
     * Asks for the camera and starts the screen again once it is granted; a refusal, or a camera
     * that fails although it is granted, closes the screen.
     */
    public static void requestCameraPermission(final Activity activity) {
        String[] camera = {Manifest.permission.CAMERA};
        if (PermissionUtils.checkPermissions(activity, camera)) {
            activity.finish();
            return;
        }
        PermissionUtils.requestPermission(activity, camera, new PermissionReqListener() {
            @Override
            public void onAllGranted() {
                activity.recreate();
            }

            @Override
            public void onNotAllGranted(boolean[] grantedResults) {
                activity.finish();
            }
        });
    }
}
