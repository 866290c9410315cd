/*
 * Holds at most one open Camera in mCamera, with the id last asked for in mCameraId; startPreview
 * opens and binds it, stopPreview releases it, and switchCamera reopens on the next id.
 * takePicture needs an open camera; its callback restarts the preview, writes the JPEG to the
 * public pictures folder through MediaStorage, adds a media row and hands the new Uri to the
 * caller. Callers release the camera with stopPreview when done.
 */
package com.didichuxing.gallery;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.util.Date;

/**
 * One camera at a time on android.hardware.Camera: preview on a surface, switch between cameras,
 * and take a JPEG that is stored as a media image. Failures go to the exception listener.
 */
public class CameraDevice {

    private final Context mContext;
    private Camera mCamera;
    private int mCameraId;
    private OnExceptionListener mOnExceptionListener;

    private CameraDevice(Context context) {
        mContext = context;
    }

    public static CameraDevice newInstance(Context context) {
        // The application context keeps the device from holding an activity alive.
        return new CameraDevice(context.getApplicationContext());
    }

    public void setOnExceptionListener(OnExceptionListener listener) {
        mOnExceptionListener = listener;
    }

    public void startPreview(SurfaceHolder holder, int cameraId) {
        // Any camera still held is released first; Camera.open throws while a camera is in use.
        stopPreview();
        try {
            mCameraId = cameraId;
            mCamera = Camera.open(cameraId);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            // Releases a camera that opened but failed to bind or start, so the next call starts
            // clean.
            stopPreview();
            notifyException(e);
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Moves the preview to the next camera, if there is more than one.
     */
    public void switchCamera(SurfaceHolder holder) {
        int count = Camera.getNumberOfCameras();
        if (count > 1) {
            // Cycles through ids: with 3 cameras, id 2 goes to (2 + 1) % 3 = 0.
            startPreview(holder, (mCameraId + 1) % count);
        }
    }

    public void takePicture(final OnPictureTakenCallback callback) {
        // Does nothing, and never calls back, when no preview is running.
        if (mCamera == null) {
            return;
        }
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] jpeg, Camera camera) {
                try {
                    // The preview stops after a picture; it goes on for the next one.
                    camera.startPreview();
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    // mCameraId still names the camera that took the picture; its orientation goes
                    // into the media row.
                    Camera.getCameraInfo(mCameraId, info);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds only: fills outWidth and outHeight without decoding pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);

                    String filename = MediaStorage.generateImageFilename();
                    String path = MediaStorage.generateMediaPath(Environment.DIRECTORY_PICTURES, filename + ".jpeg");
                    try (FileOutputStream out = new FileOutputStream(path)) {
                        out.write(jpeg);
                    }
                    Uri image = MediaStorage.addImage(mContext.getContentResolver(), filename, new Date(), null,
                            info.orientation, jpeg.length, path, options.outWidth, options.outHeight);
                    callback.onPictureTaken(CameraDevice.this, image);
                } catch (Exception e) {
                    // Any failure ends here and the picture callback is not called.
                    notifyException(e);
                }
            }
        });
    }

    private void notifyException(Exception e) {
        if (mOnExceptionListener != null) {
            mOnExceptionListener.onException(this, e);
        }
    }

    public interface OnExceptionListener {
        void onException(CameraDevice device, Exception e);
    }

    public interface OnPictureTakenCallback {
        void onPictureTaken(CameraDevice device, Uri image);
    }
}
